/*
 * Reads member interests and derives counts and colours from them, and edits and saves the
 * logged-in user's interests. Interests are a JSON integer array in which 1 means selected. Each
 * category from member_interests in the wheel config owns 9 consecutive slots, in config order.
 * Editing uses the shared static interestsCopy: startInterestsProcess fills it from the user's
 * profile, setInterest/getInterest change and read it, commitInterests validates it and sends a
 * PUT, and discardInterests clears it. Category and colour methods depend on wheelConfig, which is
 * loaded once in the constructor.
 */
package com.ralvotec.heyletsapp.managers;

import com.android.volley.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InterestsMan {
    private static final String TAG = InterestsMan.class.getSimpleName();

    //region Class Members: One-time initialized.
    private static volatile InterestsMan instance = null;

    //endregion

    //region Members
    //A copy of the interests that are originally fetched from the DB.
    private static Integer[] interestsCopy;

    //endregion

    JsonNode wheelConfig = null;

    //region Constructor
    public static InterestsMan getInstance() {
        if (instance == null) {
            synchronized (InterestsMan.class) {
                if (instance == null) {
                    instance = new InterestsMan();
                }
            }
        }
        return instance;
    }

    //Populates wheel_config object.
    private InterestsMan(){
        if (wheelConfig == null) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                // The asset is opened through MainActivity's instance, so that activity must exist
                // before the first getInstance call. On IOException wheelConfig stays null, and
                // the category methods cannot work.
                InputStream is = MainActivity.getInstance().getAssets().open("configuration/wheel_config.json");
                wheelConfig = mapper.readTree(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion

    //region Public methods
    public Map<String,Integer> getCategoryCountsFromString(String interests){
        Map<String, Integer> retMap = null;
        JsonNode aInterests = null;
        ObjectMapper mapper = new ObjectMapper();
        // Returns null, not an empty map, when the config is missing or the string is not valid
        // JSON.
        if (wheelConfig == null) return retMap;
        try {
            aInterests = mapper.readTree(interests);
        } catch (IOException e) {
            e.printStackTrace();
            return retMap;
        }

        // Accepts either a bare array or an object that wraps it, such as
        // {"interests":[1,-1,...]}.
        if (!aInterests.isArray()){
            aInterests = aInterests.get("interests");
        }

        assert(wheelConfig != null);
        retMap = new HashMap<String, Integer>();
        JsonNode memberInterests = wheelConfig.get("member_interests");
        assert (memberInterests.isArray());
        // each category owns 9 consecutive entries of the interests array
        int offset = 0;
        // The array must hold at least 9 entries per category. Example with two categories: slots
        // 0-8 = [1,1,-1,-1,-1,-1,-1,-1,-1] and slots 9-17 all -1 give counts 2 and 0.
        for (JsonNode currCategory: memberInterests) {
            int nCnt = 0;
            for (int i = 0 ; i < 9; i++){
                int value = aInterests.get(i + offset).intValue();
                if (value == 1) {
                    nCnt++;
                }
            }
            offset += 9;
            // Keys are the categories' name texts; a repeated name overwrites the earlier count.
            String key = currCategory.get("name").textValue();
            retMap.put(key, nCnt);
        }

        return retMap;
    }

    public Integer getInterestCountFromString(String interests){
        Integer interestCount = 0;
        // Strips the first and last characters (the brackets) and splits on commas. Only the exact
        // token "1" counts, so entries must have no spaces: "[1,-1,1]" gives 2.
        interests = interests.substring(1, interests.length() - 1);
        String interestsArray []= interests.split(",");

        for (String s : interestsArray) {
            if (s.equals("1")){
                interestCount++;
            }
        }

        return interestCount;
    }

    /**
     * Compares position by position over the length of the own array, so the other array must be
     * at least that long. "[1,1,-1]" against "[1,-1,-1]" gives 1.
     */
    public Integer getCommonInterestCountFromString(String ownInterests, String otherInterests){
        Integer commonInterestCount = 0;
        ownInterests = ownInterests.substring(1, ownInterests.length() - 1);
        String ownInterestsArray []= ownInterests.split(",");

        otherInterests = otherInterests.substring(1, otherInterests.length() - 1);
        String otherInterestsArray []= otherInterests.split(",");

        for (int i = 0; i < ownInterestsArray.length; i = i + 1) {
            if (ownInterestsArray[i].equals("1")) {
                if (otherInterestsArray[i].equals("1")) {
                    commonInterestCount++;
                }
            }
        }

        return commonInterestCount;
    }

    public int getColorKeyByInterestString(String interests){
        return getColorKeyByInterestString(interests, true);
    }

    public int getColorKeyByInterestString(String interests, boolean primary){
        int color;

        // With no "1" entry, the default interests colour resource is used instead of a category
        // colour.
        if (!hasSelectedInterest(interests)){
            color = MainApplication.getContext().getResources().getColor(
                    primary ?
                            R.color.interests_default_primary :
                            R.color.interests_default_secondary
            );
        }
        else
        {
            // Picks the category with the strictly highest count, so on a tie the first key met in
            // HashMap iteration order wins. If no count exceeds zero, category stays "" and maps
            // to CMC_NONE.
            synchronized (this) {
                Map<String, Integer> counts = getCategoryCountsFromString(interests);
                //find the category with the highest count
                int max = 0;
                String category = "";
                for (String key : counts.keySet()) {
                    if (counts.get(key) > max) {
                        max = counts.get(key);
                        category = key;
                    }
                }
                color = getColorForCategory(category, primary);
            }
        }

        return color;
    }

    public int getColorForCategory(String category) {
        return getColorForCategory(category, true);
    }

    /**
     * The name match ignores case and covers five names; anything else gives CMC_NONE. primary is
     * unboxed, so it must not be null.
     */
    public int getColorForCategory(String category, Boolean primary){
        //set defaults
        ColorMan.COLOR_MAN_COLORS nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_NONE;

        //Map to color keys
        if (category.equalsIgnoreCase("Classic")){
            if (primary) {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_CLASSIC;
            } else {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_CLASSIC_SECONDARY;
            }
        } else if (category.equalsIgnoreCase("Edgy")){
            if (primary) {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_EDGY;
            } else {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_EDGY_SECONDARY;
            }
        } else if (category.equalsIgnoreCase("Elegant")){
            if (primary) {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_ELEGANT;
            } else {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_ELEGANT_SECONDARY;
            }
        } else if (category.equalsIgnoreCase("Hip")){
            if (primary) {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_HIP;
            } else {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_HIP_SECONDARY;
            }
        } else if (category.equalsIgnoreCase("Stylish")){
            if (primary) {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_STYLISH;
            } else {
                nCatColorKey = ColorMan.COLOR_MAN_COLORS.CMC_STYLE_STYLISH_SECONDARY;
            }
        }

        return ColorMan.getInstance().getColorByKey(nCatColorKey);
    }

    /**
     * Requires wheelConfig to have loaded successfully.
     */
    public JsonNode getCategories() {
        JsonNode memberInterests = wheelConfig.get("member_interests");
        assert (memberInterests.isArray());
        return memberInterests;
    }

    /*****************************************************************************
     * Implementation of functions that allow the user to update her interests
     */
    /**
     * startInterestsProcess: Prepare an internal copy of the interests
     */
    public void startInterestsProcess(){
        // Requires a logged-in user. If parsing fails, the method returns early and interestsCopy
        // keeps whatever it held before.
        String interests = UserProfileMan.getInstance().getLoggedInUser().getInterests();

        Integer [] aInterests;

        try {
            ObjectMapper mapper = new ObjectMapper();

            aInterests = mapper.readValue(interests, Integer[].class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        interestsCopy = aInterests;
    }

    /**
     * Returns true only once the request is queued. It returns false when validation fails (which
     * shows a message and hides the waiting dialog) or when serialization fails. completion is
     * called only from the network callbacks.
     */
    public boolean commitInterests(final NetworkMan.CompletionCallback completion){
        boolean result = false;

        //region Validate the interests
        // ensure that at least 3 interests has been selected
        // ensure that at least 1 is selected from at least 2 interest types
        if (!isInterestsValid()){
            MessageMan.getInstance().hideWaitingDialog();
        } else {
            //region commit the interests

            Map<String, Integer[]> toPost = new HashMap<String, Integer[]>();
            toPost.put("interests", interestsCopy);

            String interests = null;
            String interestToPost = null;
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Two forms are built: the bare array, stored in the profile after success, and
                // {"interests":[...]}, sent as the request parameter.
                interests = mapper.writeValueAsString(interestsCopy);
                interestToPost = mapper.writeValueAsString(toPost);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                return result;
            }

            final String fInterestToPost = interestToPost;
            // The parameter list is filled in an instance initializer of an anonymous ArrayList
            // subclass.
            final List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {
                {
                    add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
                    add(new BasicNameValuePair("interests", fInterestToPost));
                }
            };

            final String fInterests = interests;
            final Request request = NetworkMan.getInstance().getRequest(
                    "members/interests",
                    paramsList,
                    Request.Method.PUT,
                    new Callback() {
                @Override
                public void onResponse(String response) {
                    //1. Update the user profile with the new values
                    UserProfileMan.getInstance().getLoggedInUser().setInterests(fInterests);

                    //2. Call the completion block
                    completion.onResponse(response, null);
                }

                @Override
                public void onError(Throwable error) {
                    Log.e("Failed to store interest:" + error.getLocalizedMessage());

                    //Call the complete handler
                    completion.onResponse(null, error);
                }
            });

            NetworkMan.getInstance().executeRequest(request);

            result = true;

            //endregion
        }

        return result;
    }

    //discardInterests: drops the internal copy of the interests
    public void discardInterests(){
        interestsCopy = null;
    }

    //region Interest helper functions

    /**
     * setInterest: Sets the value on interestCopy
     * @param index: The index of the interest to update
     * @param value: The value of the interest
     */
    public void setInterest(int index, boolean value){
        assert (interestsCopy != null);
        // Deselecting writes -1, not 0. numInterestSelected counts values above 0, while
        // getInterest and the string methods look for exactly 1.
        interestsCopy[index] = (value ? 1 : -1);
    }

    /**
     * getInterest: Gets the interest in the specified location
     * @param index: The interest index to return
     * @return: The interest in the specified location
     */
    public boolean getInterest(int index){
        assert (interestsCopy != null);
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return interestsCopy[index] == 1;
    }

    /**
     * numInterestSelected: returns the number of interests selected by the user
     * @return int: The number of interests selected
     */
    public int numInterestSelected(){
        int counter = 0;

        // Needs startInterestsProcess to have filled interestsCopy first; a null array or a null
        // element throws.
        for (Integer value: interestsCopy) {
            if (value > 0) ++counter;
        }

        return counter;
    }

    /**
     * isInterestsValid: Validates the interests
     * Rules:
     *  * Can't select less than 3 interests
     *  * Can't select less than one interest from 2 different sets
     * @return boolean: True if the interests are valid
     */
    public boolean isInterestsValid(){
        boolean result = false;
        int start = -1, end = -1;
        if (numInterestSelected() < 3){
            MessageMan.getInstance().showMessage(
                    R.string.please_select_at_least_3,
                    R.string.just_a_sec);
        } else {
            // A single pass finds the first selected index scanning from the front (start) and the
            // last one scanning from the back (end). The earlier check guarantees both are found.
            for (int i = 0; i < interestsCopy.length; ++i) {
                if (interestsCopy[i] > 0 && start < 0)
                    start = i;

                if (interestsCopy[interestsCopy.length-i-1] > 0 && end < 0)
                    end = interestsCopy.length-i-1;
            }
            // Dividing by 9 gives the category block. If the first and last selections share a
            // block, every selection lies in one category. Selections at 2, 5, 7 give blocks 0 and
            // 0, which is rejected; selections at 2, 5, 11 give blocks 0 and 1, which passes.
            if (start/9 == end/9) {
                MessageMan.getInstance().showMessage(
                        R.string.please_select_from_dif_styles,
                        R.string.just_a_sec);
            }
            else result = true;
        }

        return result;
    }

    public boolean hasSelectedInterest(String interest){
        // Uses the same bracket-stripping parse as getInterestCountFromString and returns true at
        // the first exact "1".
        String ownInterestsArray []= interest.substring(1, interest.length() - 1).split(",");

        for (int i = 0; i < ownInterestsArray.length; i = i + 1) {
            if (ownInterestsArray[i].equals("1")) {
                return true;
            }
        }

        return false;
    }

    //endregion

    //endregion
}
