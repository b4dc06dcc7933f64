/*
 * Tap-target prompt options that show each keyed prompt only once. create checks a boolean stored
 * under the key in the private "preferences" SharedPreferences file: if it is set, create returns
 * null; if not, it builds the prompt and records it as shown. Without a key, the prompt is built
 * every time. show first scrolls the given view to the target and then shows the prompt.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import uk.co.samuelwall.materialtaptargetprompt.ActivityResourceFinder;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.ResourceFinder;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

public class CustomPromptBuilder extends PromptOptions<CustomPromptBuilder>
{
    @Nullable
    private String key;

    /**
     * Create an instance using the specified activity to access the resources.
     *
     * @param activity The activity to use to access the resources.
     */
    public CustomPromptBuilder(@NonNull AppCompatActivity activity)
    {
        this(new ActivityResourceFinder(activity));
    }

    /**
     * Create an instance.
     *
     * @param resourceFinder A finder to access resources.
     */
    public CustomPromptBuilder(@NonNull ResourceFinder resourceFinder)
    {
        super(resourceFinder);
    }

    @Override
    @Nullable
    public MaterialTapTargetPrompt create()
    {
        MaterialTapTargetPrompt result;

        SharedPreferences preferences = getResourceFinder().getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (key == null || !preferences.getBoolean(key, false))
        {
            result = super.create();
            // The key is marked only when a prompt was actually built, so a failed create is tried
            // again later.
            if (result != null && key != null)
            {
                preferences.edit().putBoolean(key, true).apply();
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * A null key turns off the show-once check. Returns this for chaining.
     */
    @NonNull
    public CustomPromptBuilder setPreferenceKey(@Nullable String key)
    {
        this.key = key;

        return this;
    }

    public void show(View view) {
        // Scrolls the given view so its vertical offset equals the target's bottom edge. A target
        // view must already be set.
        view.scrollTo(0, getTargetView().getBottom());
        super.show();
    }
}
