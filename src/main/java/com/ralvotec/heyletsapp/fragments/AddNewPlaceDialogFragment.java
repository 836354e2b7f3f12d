/*
 * Collects the details of a new place in a full-screen dialog. The name and coordinates arrive as
 * arguments and the rest is typed in, with the category picked from an inline picker. Submitting
 * checks that a name and category are present, builds a PlaceDesc and passes it to the listener
 * before closing; closing or cancelling reports null to it instead.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.interfaces.SelectPlaceEvent;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.PickerView;

/**
 * Form for a place that is not in the search results. The new place goes to onPlaceCreated;
 * backing out reports null.
 */
public class AddNewPlaceDialogFragment extends DialogFragment {

    /**
     * Gets the result; it is not in the arguments, so it must be set again after the fragment is
     * recreated.
     */
    private SelectPlaceEvent mSelectPlaceEvent;
    private EditText mName;
    private EditText mAddress;
    private EditText mCity;
    private EditText mPostCode;
    private EditText mPhone;
    private EditText mWebsite;
    private Button mCategoryButton;
    private PickerView mCategoryPicker;
    private HLCategory mCategory;

    /**
     * Values stored as arguments, so they survive fragment recreation.
     */
    public static AddNewPlaceDialogFragment instantiate(String name, double lat, double lon) {
        AddNewPlaceDialogFragment fragment = new AddNewPlaceDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putDouble("lat", lat);
        args.putDouble("lon", lon);
        fragment.setArguments(args);
        return fragment;
    }

    public void setmSelectPlaceEvent(SelectPlaceEvent selectPlaceEvent) {
        mSelectPlaceEvent = selectPlaceEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the style resource supplies the enter and exit animation.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_add_new_place, container, false);
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setBackgroundResource(R.color.white);
        actionBar.setTitle(R.string.add_place_title, R.style.ActionBarTitleLargeOrange);
        actionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not call onCancel, so backOut runs only once for the close icon.
                backOut();
                dismiss();
            }
        });
        actionBar.addIcon(R.drawable.submit, ActionBar.SIDE.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mName = (EditText) root.findViewById(R.id.place_name);
        mAddress = (EditText) root.findViewById(R.id.place_address);
        mCity = (EditText) root.findViewById(R.id.place_city);
        mPostCode = (EditText) root.findViewById(R.id.place_post_code);
        mPhone = (EditText) root.findViewById(R.id.place_phone);
        mWebsite = (EditText) root.findViewById(R.id.place_website);
        mCategoryButton = (Button) root.findViewById(R.id.categoryButton);
        mCategoryPicker = (PickerView) root.findViewById(R.id.categoryPicker);
        FontMan.setRealRegular(mName, mAddress, mCity, mPostCode, mPhone, mWebsite, mCategoryButton);
        // The form starts with the name from instantiate.
        mName.setText(getArguments().getString("name"));

        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden so it does not cover the picker.
                Util.hideKeyboard(mName);
                mCategoryPicker.setVisibility(View.VISIBLE);
            }
        });
        mCategoryPicker.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done without a selection leaves the picker open and the category unchanged.
                if (mCategoryPicker.getSelectedCategory() != null) {
                    mCategory = mCategoryPicker.getSelectedCategory();
                    mCategoryButton.setText(mCategory.getName());
                    mCategoryPicker.setVisibility(View.GONE);
                }
            }
        });
        mCategoryPicker.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel keeps any earlier category.
                mCategoryPicker.setVisibility(View.GONE);
            }
        });
        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside also reports null to the listener.
        backOut();
    }

    private void backOut() {
        Mixpanel.getInstance().trackMixpanelEvent("addPlace", "nav", "cancelPressed");
        if (mSelectPlaceEvent != null) {
            mSelectPlaceEvent.onPlaceCreated(null);
        }
    }

    private void submit() {
        // A name of only spaces counts as missing; the form stays open with a message.
        if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            MessageMan.getInstance().showMessage(R.string.add_place_name_missing, R.string.just_a_sec);
            return;
        }
        // A category is required; until one is picked, submit stops here.
        if (mCategory == null) {
            MessageMan.getInstance().showMessage(R.string.category_missing_message, R.string.category_missing_title);
            return;
        }
        PostExperienceContainerFragment.Uploader.PlaceDesc place = new PostExperienceContainerFragment.Uploader.PlaceDesc();
        place.name = mName.getText().toString().trim();
        place.address = textOrNull(mAddress);
        place.city = textOrNull(mCity);
        place.postCode = textOrNull(mPostCode);
        place.phone = textOrNull(mPhone);
        place.website = textOrNull(mWebsite);
        // Coordinates come from the arguments, not from any field; an absent value reads as 0.0.
        place.placeLat = getArguments().getDouble("lat");
        place.placeLon = getArguments().getDouble("lon");
        // Both fields get the category ID.
        place.category = mCategory.getCategoryID();
        place.categoryId = mCategory.getCategoryID();
        place.categoryName = mCategory.getName();
        // The parent name comes from CategoryMapping and stays null if the category has no parent
        // or the parent ID is not mapped.
        if (mCategory.getParent() != null) {
            HLCategory parent = CategoryMapping.getCategory(mCategory.getParent().getCategoryID());
            place.categoryParentName = parent != null ? parent.getName() : null;
        }

        Util.hideKeyboard(mName);
        Mixpanel.getInstance().trackMixpanelEvent("addPlace", "nav", "placeSuccess");
        if (mSelectPlaceEvent != null) {
            mSelectPlaceEvent.onPlaceCreated(place);
        }
        // The dialog closes only after the listener has received the place.
        dismiss();
    }

    /** Empty fields stay null so they are left out of the place JSON. */
    private static String textOrNull(EditText field) {
        String text = field.getText().toString().trim();
        // For example, a field holding "  " trims to "" and gives null.
        return text.length() > 0 ? text : null;
    }
}
