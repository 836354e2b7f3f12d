/*
 * Holds four Roboto typefaces loaded from the app's assets and applies them to views, passed
 * directly or looked up by id under an Activity or a View. Every setter hands its face to
 * setViewFont. init must run first; until then the static fields are null.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class FontMan {

    /**
     * Shared by every caller through static access; null until init runs.
     */
    public static Typeface RobotoLight;
    public static Typeface RobotoMedium;
    public static Typeface RobotoRegular;
    public static Typeface RobotoLightItalic;

    /**
     * Each call reloads all four faces and replaces the shared fields; views styled earlier keep
     * the instances they were given.
     */
    public static void init(Context context) {
        RobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
        RobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        RobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        RobotoLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light_italic.ttf");
    }

    /**
     * Applies RobotoLight, the same face setLight uses; setRealRegular is the setter that applies
     * RobotoRegular.
     */
    public static void setRegular(View... views) {
        for (View view : views) {
            setViewFont(view, RobotoLight);
        }
    }


    /**
     * An id not found under the parent gives null from findViewById, which setViewFont ignores.
     */
    public static void setRegularByFind(Activity parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoLight);
        }
    }


    public static void setRegularByFind(View parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoLight);
        }
    }

    /**
     * Bold here means RobotoMedium.
     */
    public static void setBold(View... views) {
        for (View view : views) {
            setViewFont(view, RobotoMedium);
        }
    }


    public static void setBoldByFind(Activity parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoMedium);
        }
    }


    public static void setBoldByFind(View parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoMedium);
        }
    }

    public static void setRealRegular(View... views) {
        for (View view : views) {
            setViewFont(view, RobotoRegular);
        }
    }


    public static void setRealRegularByFind(Activity parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoRegular);
        }
    }


    public static void setRealRegularByFind(View parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoRegular);
        }
    }

    public static void setLight(View... views) {
        for (View view : views) {
            setViewFont(view, RobotoLight);
        }
    }

    public static void setLightByFind(Activity parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoLight);
        }
    }

    public static void setLightByFind(View parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoLight);
        }
    }

    public static void setLightItalic(View... views) {
        for (View view : views) {
            setViewFont(view, RobotoLightItalic);
        }
    }

    public static void setLightItalicByFind(Activity parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoLightItalic);
        }
    }

    public static void setLightItalicByFind(View parent, Integer...ids) {
        for (Integer id : ids) {
            setViewFont(parent.findViewById(id), RobotoLightItalic);
        }
    }

    /**
     * Only TextView instances get the font, and Button, EditText and CheckBox are TextView
     * subclasses; any other view, or null, is left unchanged.
     */
    private static void setViewFont(View view, Typeface font) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(font);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(font);
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setTypeface(font);
        }
    }
}
