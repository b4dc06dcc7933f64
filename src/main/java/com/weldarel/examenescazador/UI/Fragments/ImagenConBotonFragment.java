package com.weldarel.examenescazador.UI.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.BaseFragment;

/**
 * Shows an image plus a button that opens the system settings.
 */
public class ImagenConBotonFragment extends BaseFragment {

    ///////////////////////////////////
    // ATTRIBUTES
    ///////////////////////////////////
    private int imagen;


    ///////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////
    public ImagenConBotonFragment(){}

    ///////////////////////////////////
    // GETTERS / SETTERS
    ///////////////////////////////////


    ///////////////////////////////////
    // METHODS
    ///////////////////////////////////

    /**
     * Infla la vista y lo muestra
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return vista del fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imagen_boton, container, false);

        final AppCompatImageView img = view.findViewById(R.id.fragment_imagen);
        final Button btn = view.findViewById(R.id.fragment_boton);

        // imagen is set through setDatos and kept in the arguments, so a fragment the system
        // recreates through the empty constructor keeps it.
        if (getArguments() != null) {
            imagen = getArguments().getInt("imagen");
        }
        img.setImageResource(imagen);

        btn.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                // ACTION_SETTINGS opens the main system settings screen, not a specific panel.
                Intent panel = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(panel);
            }
        });

        return view;
    }

    /**
     * Call this before the fragment's view is created, or the value is not shown.
     */
    public void setDatos(int imagen){
        this.imagen = imagen;
        Bundle args = new Bundle();
        args.putInt("imagen", imagen);
        setArguments(args);
    }
}
