/*
 * Accordion behavior for a layout whose child 0 is a header shown when collapsed and whose child 1
 * is a body shown when expanded; it needs at least two children. Each instance takes a random UUID
 * and starts collapsed. Clicking the header sends that id through the shared controller, and every
 * instance observing it reacts: the matching one expands and the others collapse, so one body is
 * open per controller.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.view.View;
import android.view.ViewGroup;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 *
 * Use to have a collapsible relative layout.
 *
 */
public class CollapsibleLayout {

    private UUID id;
    private boolean isCollapsed;
    private ViewGroup rootView;
    private CollapsibleController controller;

    public CollapsibleLayout(ViewGroup view, CollapsibleController collapsibleController) {
        id = UUID.randomUUID();
        rootView = view;
        controller = collapsibleController;
        rootView.getChildAt(0).setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                notifyExpand();
            }
        });
        // Starts collapsed. The observer is registered afterwards, so this initial state triggers
        // no notification.
        collapse();
        isCollapsed = true;
        // Observe selection changes
        controller.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object object) {
                // Ids are compared with equals because each notification carries a UUID object; a
                // non-matching instance collapses only if it is currently open.
                if (id.equals(object)) {
                    expand();
                } else {
                    if (!isCollapsed) {
                        collapse();
                    }
                }
            }
        });
    }

    private void collapse() {
        rootView.getChildAt(0).setVisibility(View.VISIBLE);
        rootView.getChildAt(1).setVisibility(View.GONE);
        rootView.requestFocus();
        isCollapsed = true;
    }

    private void expand() {
        rootView.getChildAt(0).setVisibility(View.GONE);
        rootView.getChildAt(1).setVisibility(View.VISIBLE);
        isCollapsed = false;
    }

    public void notifyExpand() {
        controller.expand(id);
    }
}
