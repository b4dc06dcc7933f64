/*
 * Base fragment that gives subclasses the shared Controlador and its DataManager, fetching both in
 * onCreateView and again on each onResume. Its lifecycle methods also call requireContext and
 * requireActivity with a cast to AppCompatActivity. These throw if the fragment is detached or
 * hosted by another activity type.
 */
package com.weldarel.examenescazador.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;

public class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    public Controlador controller;

    public DataManager dataManager;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        requireContext();
        AppCompatActivity activity = (AppCompatActivity) this.requireActivity();

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout id is passed to the superclass constructor, so Fragment.onCreateView returns
        // null here; a subclass must inflate its own view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        controller = Controlador.getInstance();
        dataManager = this.controller.getDataManager();

        requireContext();
        AppCompatActivity activity = (AppCompatActivity) this.requireActivity();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        controller = Controlador.getInstance();
        dataManager = this.controller.getDataManager();

        requireContext();
        AppCompatActivity activity = (AppCompatActivity) this.requireActivity();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
