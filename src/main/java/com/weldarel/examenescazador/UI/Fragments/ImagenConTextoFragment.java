package com.weldarel.examenescazador.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.BaseFragment;

/**
 * Shows a text and an image, both given as resource IDs through setDatos.
 */
public class ImagenConTextoFragment extends BaseFragment {

    ///////////////////////////////////
    // ATTRIBUTES
    ///////////////////////////////////
    private int texto;
    private int imagen;


    ///////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////
    public ImagenConTextoFragment(){}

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
        View view = inflater.inflate(R.layout.fragment_imagen_texto, container, false);

        final AppCompatImageView img = view.findViewById(R.id.fragment_imagen);
        final TextView txt = view.findViewById(R.id.fragment_texto);

        // texto must be a valid string resource ID, or getString throws
        // Resources.NotFoundException. Both values are kept in the arguments, which survive
        // recreation through the empty constructor.
        if (getArguments() != null) {
            texto = getArguments().getInt("texto");
            imagen = getArguments().getInt("imagen");
        }
        txt.setText(getResources().getString(texto));
        img.setImageResource(imagen);

        img.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {

            }
        });

        return view;
    }

    /**
     * Call this before onCreateView. Both arguments are resource IDs, not literal text or bitmaps.
     */
    public void setDatos(int texto, int imagen){
        this.texto = texto;
        this.imagen = imagen;
        Bundle args = new Bundle();
        args.putInt("texto", texto);
        args.putInt("imagen", imagen);
        setArguments(args);
    }
}
