/*
 * Keeps a user profile as one map of named slots (ten float, ten integer and twenty string fields,
 * plus update time and user id) and turns it into a JSON object. Most setters write straight into
 * the shared map params, while setUpdateTime and setUserId hand their key and value to d.e
 * instead. Getters pass their key and the map to d.b, d.c or d.d, and toJson copies every entry
 * with a non-null value into a fresh JSONObject. Because toJson uses putOpt, setting a slot to
 * null leaves that key out of the output. toString builds on toJson and falls back to a fixed
 * empty form when the JSON cannot be built.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each profile object owns its own map, and every accessor and toJson work on that one map, so
 * changes made through setters show up in the next toJson or toString call.
 */
public class MRGSTrackerUserProfile {
    /**
     * This map is the only instance state: the key constants below name its entries, and the typed
     * setters store Float, Integer or String values, or null. Both constructors assign a HashMap,
     * and the second constructor depends on that.
     */
    private final Map<String, Object> params;

    /**
     * Each constant is both the map key and the JSON key that toJson emits. Renaming one changes
     * the output key, and getters and setters that share a constant must keep using the same one
     * to reach the same slot.
     */
    private static final String PARAM_PROFILE_STRING_10 = "profileString_10";
    private static final String PARAM_PROFILE_STRING_11 = "profileString_11";
    private static final String PARAM_PROFILE_STRING_12 = "profileString_12";
    private static final String PARAM_PROFILE_STRING_13 = "profileString_13";
    private static final String PARAM_PROFILE_STRING_14 = "profileString_14";
    private static final String PARAM_PROFILE_STRING_15 = "profileString_15";
    private static final String PARAM_PROFILE_STRING_16 = "profileString_16";
    private static final String PARAM_PROFILE_STRING_17 = "profileString_17";
    private static final String PARAM_PROFILE_STRING_18 = "profileString_18";
    private static final String PARAM_PROFILE_STRING_19 = "profileString_19";
    private static final String PARAM_PROFILE_STRING_20 = "profileString_20";
    private static final String PARAM_PROFILE_FLOAT_1 = "profileFloat_1";
    private static final String PARAM_PROFILE_FLOAT_2 = "profileFloat_2";
    private static final String PARAM_PROFILE_FLOAT_3 = "profileFloat_3";
    private static final String PARAM_PROFILE_FLOAT_4 = "profileFloat_4";
    private static final String PARAM_PROFILE_FLOAT_5 = "profileFloat_5";
    private static final String PARAM_PROFILE_FLOAT_6 = "profileFloat_6";
    private static final String PARAM_PROFILE_FLOAT_7 = "profileFloat_7";
    private static final String PARAM_PROFILE_FLOAT_8 = "profileFloat_8";
    private static final String PARAM_PROFILE_FLOAT_9 = "profileFloat_9";
    private static final String PARAM_PROFILE_FLOAT_10 = "profileFloat_10";
    private static final String PARAM_PROFILE_STRING_1 = "profileString_1";
    private static final String PARAM_PROFILE_STRING_2 = "profileString_2";
    private static final String PARAM_PROFILE_STRING_3 = "profileString_3";
    private static final String PARAM_PROFILE_STRING_4 = "profileString_4";
    private static final String PARAM_PROFILE_STRING_5 = "profileString_5";
    private static final String PARAM_PROFILE_STRING_6 = "profileString_6";
    private static final String PARAM_PROFILE_STRING_7 = "profileString_7";
    private static final String PARAM_PROFILE_STRING_8 = "profileString_8";
    private static final String PARAM_PROFILE_STRING_9 = "profileString_9";
    private static final String PARAM_PROFILE_INT_1  ="profileInt_1";
    private static final String PARAM_PROFILE_INT_2 = "profileInt_2";
    private static final String PARAM_PROFILE_INT_3 = "profileInt_3";
    private static final String PARAM_PROFILE_INT_4 = "profileInt_4";
    private static final String PARAM_PROFILE_INT_5 = "profileInt_5";
    private static final String PARAM_PROFILE_INT_6 = "profileInt_6";
    private static final String PARAM_PROFILE_INT_7 = "profileInt_7";
    private static final String PARAM_PROFILE_INT_8 = "profileInt_8";
    private static final String PARAM_PROFILE_INT_9 = "profileInt_9";
    private static final String PARAM_PROFILE_INT_10 = "profileInt_10";
    /**
     * These two keys are written only through d.e, never by a direct put, unlike the forty typed
     * slots.
     */
    private static final String PARAM_PROFILE_UPDATE_TIME = "updateTime";
    private static final String PARAM_PROFILE_USER_ID = "userId";

    public MRGSTrackerUserProfile() {
        // For an object made here, toJson returns an empty object {} until some setter stores a
        // non-null value.
        params = new HashMap<>();
    }

    public MRGSTrackerUserProfile(@Nullable String accessId) {
        params = new HashMap<>();
        // The cast only works because params is always given a HashMap. If the field were ever
        // given another Map type, this constructor would throw ClassCastException.
        d.f(accessId, (HashMap<String, Object>) params);
    }

    /* Getters */

    @Nullable
    public Float getProfileFloat1() {
        // Every float getter passes its own key and the whole map to d.b. The key must be the same
        // constant its matching setter uses, or the getter reads a different slot.
        return d.b(PARAM_PROFILE_FLOAT_1, params);
    }

    @Nullable
    public Float getProfileFloat10() {
        return d.b(PARAM_PROFILE_FLOAT_10, params);
    }

    @Nullable
    public Float getProfileFloat2() {
        return d.b(PARAM_PROFILE_FLOAT_2, params);
    }

    @Nullable
    public Float getProfileFloat3() {
        return d.b(PARAM_PROFILE_FLOAT_3, params);
    }

    @Nullable
    public Float getProfileFloat4() {
        return d.b(PARAM_PROFILE_FLOAT_4, params);
    }

    @Nullable
    public Float getProfileFloat5() {
        return d.b(PARAM_PROFILE_FLOAT_5, params);
    }

    @Nullable
    public Float getProfileFloat6() {
        return d.b(PARAM_PROFILE_FLOAT_6, params);
    }

    @Nullable
    public Float getProfileFloat7() {
        return d.b(PARAM_PROFILE_FLOAT_7, params);
    }

    @Nullable
    public Float getProfileFloat8() {
        return d.b(PARAM_PROFILE_FLOAT_8, params);
    }

    @Nullable
    public Float getProfileFloat9() {
        return d.b(PARAM_PROFILE_FLOAT_9, params);
    }

    @Nullable
    public Integer getProfileInt1() {
        // The integer getters follow the same pattern through d.c, each one paired by key constant
        // with its setter below.
        return d.c(PARAM_PROFILE_INT_1, params);
    }

    @Nullable
    public Integer getProfileInt10() {
        return d.c(PARAM_PROFILE_INT_10, params);
    }

    @Nullable
    public Integer getProfileInt2() {
        return d.c(PARAM_PROFILE_INT_2, params);
    }

    @Nullable
    public Integer getProfileInt3() {
        return d.c(PARAM_PROFILE_INT_3, params);
    }

    @Nullable
    public Integer getProfileInt4() {
        return d.c(PARAM_PROFILE_INT_4, params);
    }

    @Nullable
    public Integer getProfileInt5() {
        return d.c(PARAM_PROFILE_INT_5, params);
    }

    @Nullable
    public Integer getProfileInt6() {
        return d.c(PARAM_PROFILE_INT_6, params);
    }

    @Nullable
    public Integer getProfileInt7() {
        return d.c(PARAM_PROFILE_INT_7, params);
    }

    @Nullable
    public Integer getProfileInt8() {
        return d.c(PARAM_PROFILE_INT_8, params);
    }

    @Nullable
    public Integer getProfileInt9() {
        return d.c(PARAM_PROFILE_INT_9, params);
    }

    @Nullable
    public String getProfileString1() {
        // The string getters use d.d in the same way. The methods are in alphabetical order, so
        // String10 to String19 come before String2.
        return d.d(PARAM_PROFILE_STRING_1, params);
    }

    @Nullable
    public String getProfileString10() {
        return d.d(PARAM_PROFILE_STRING_10, params);
    }

    @Nullable
    public String getProfileString11() {
        return d.d(PARAM_PROFILE_STRING_11, params);
    }

    @Nullable
    public String getProfileString12() {
        return d.d(PARAM_PROFILE_STRING_12, params);
    }

    @Nullable
    public String getProfileString13() {
        return d.d(PARAM_PROFILE_STRING_13, params);
    }

    @Nullable
    public String getProfileString14() {
        return d.d(PARAM_PROFILE_STRING_14, params);
    }

    @Nullable
    public String getProfileString15() {
        return d.d(PARAM_PROFILE_STRING_15, params);
    }

    @Nullable
    public String getProfileString16() {
        return d.d(PARAM_PROFILE_STRING_16, params);
    }

    @Nullable
    public String getProfileString17() {
        return d.d(PARAM_PROFILE_STRING_17, params);
    }

    @Nullable
    public String getProfileString18() {
        return d.d(PARAM_PROFILE_STRING_18, params);
    }

    @Nullable
    public String getProfileString19() {
        return d.d(PARAM_PROFILE_STRING_19, params);
    }

    @Nullable
    public String getProfileString2() {
        return d.d(PARAM_PROFILE_STRING_2, params);
    }

    @Nullable
    public String getProfileString20() {
        return d.d(PARAM_PROFILE_STRING_20, params);
    }

    @Nullable
    public String getProfileString3() {
        return d.d(PARAM_PROFILE_STRING_3, params);
    }

    @Nullable
    public String getProfileString4() {
        return d.d(PARAM_PROFILE_STRING_4, params);
    }

    @Nullable
    public String getProfileString5() {
        return d.d(PARAM_PROFILE_STRING_5, params);
    }

    @Nullable
    public String getProfileString6() {
        return d.d(PARAM_PROFILE_STRING_6, params);
    }

    @Nullable
    public String getProfileString7() {
        return d.d(PARAM_PROFILE_STRING_7, params);
    }

    @Nullable
    public String getProfileString8() {
        return d.d(PARAM_PROFILE_STRING_8, params);
    }

    @Nullable
    public String getProfileString9() {
        return d.d(PARAM_PROFILE_STRING_9, params);
    }

    /* Setters */

    public void setProfileFloat1(@Nullable Float value) {
        // A null value is still stored as an entry, because HashMap accepts null values, but
        // toJson's putOpt drops it. So setProfileFloat1(null) removes profileFloat_1 from the JSON
        // output. A NaN or infinite Float makes the org.json put reject the value, so toJson
        // throws JSONException and toString returns the fallback form.
        params.put(PARAM_PROFILE_FLOAT_1, value);
    }

    public void setProfileFloat10(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_10, value);
    }

    public void setProfileFloat2(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_2, value);
    }

    public void setProfileFloat3(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_3, value);
    }

    public void setProfileFloat4(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_4, value);
    }

    public void setProfileFloat5(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_5, value);
    }

    public void setProfileFloat6(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_6, value);
    }

    public void setProfileFloat7(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_7, value);
    }

    public void setProfileFloat8(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_8, value);
    }

    public void setProfileFloat9(@Nullable Float value) {
        params.put(PARAM_PROFILE_FLOAT_9, value);
    }

    public void setProfileInt1(@Nullable Integer value) {
        // As with the float slots, passing null clears the key from the JSON. For example,
        // setProfileInt1(5) followed by setProfileInt1(null) leaves no profileInt_1 in the output,
        // since the later put replaces the earlier value.
        params.put(PARAM_PROFILE_INT_1, value);
    }

    public void setProfileInt10(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_10, value);
    }

    public void setProfileInt2(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_2, value);
    }

    public void setProfileInt3(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_3, value);
    }

    public void setProfileInt4(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_4, value);
    }

    public void setProfileInt5(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_5, value);
    }

    public void setProfileInt6(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_6, value);
    }

    public void setProfileInt7(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_7, value);
    }

    public void setProfileInt8(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_8, value);
    }

    public void setProfileInt9(@Nullable Integer value) {
        params.put(PARAM_PROFILE_INT_9, value);
    }

    public void setProfileString1(@Nullable String value) {
        // An empty string is not null, so putOpt keeps it: setProfileString1("") gives
        // "profileString_1":"" in the JSON, while null omits the key.
        params.put(PARAM_PROFILE_STRING_1, value);
    }

    public void setProfileString10(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_10, value);
    }

    public void setProfileString11(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_11, value);
    }

    public void setProfileString12(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_12, value);
    }

    public void setProfileString13(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_13, value);
    }

    public void setProfileString14(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_14, value);
    }

    public void setProfileString15(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_15, value);
    }

    public void setProfileString16(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_16, value);
    }

    public void setProfileString17(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_17, value);
    }

    public void setProfileString18(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_18, value);
    }

    public void setProfileString19(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_19, value);
    }

    public void setProfileString2(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_2, value);
    }

    public void setProfileString20(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_20, value);
    }

    public void setProfileString3(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_3, value);
    }

    public void setProfileString4(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_4, value);
    }

    public void setProfileString5(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_5, value);
    }

    public void setProfileString6(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_6, value);
    }

    public void setProfileString7(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_7, value);
    }

    public void setProfileString8(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_8, value);
    }

    public void setProfileString9(@Nullable String value) {
        params.put(PARAM_PROFILE_STRING_9, value);
    }

    /**
     * The parameter is a primitive int, so unlike the typed slots this value cannot be null and
     * cannot be cleared through this setter.
     */
    public void setUpdateTime(int value) {
        d.e(PARAM_PROFILE_UPDATE_TIME, value, params);
    }

    public void setUserId(@NonNull final String userId) {
        // The argument is marked NonNull, and the key and value are handed to d.e rather than
        // stored with a direct put.
        d.e(PARAM_PROFILE_USER_ID, userId, params);
    }

    /* Util */

    @NonNull
    public JSONObject toJson() throws JSONException {
        // A new JSONObject is built on every call, so changing the returned object does not touch
        // params, and later setter calls do not change JSON already returned.
        final JSONObject json = new JSONObject();
        Object o;
        // The map is a HashMap, so keys come out in no fixed order, and callers must not depend on
        // the order of keys in the JSON.
        for (final Map.Entry<String, Object> entry : params.entrySet()) {
            o = entry.getValue();
            // putOpt stores the pair only when both key and value are non-null. For an object from
            // the no-argument constructor, calling setProfileInt1(5) and setProfileString2(null)
            // makes this loop produce {"profileInt_1":5}.
            json.putOpt(entry.getKey(), o);
        }
        // The JSONException in the signature comes from putOpt rejecting a value, such as a
        // non-finite float, and it stops the loop partway.
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // toString(2) indents nested entries by two spaces, and the class name is joined
            // straight to the opening brace. The profile above prints as MRGSTrackerUserProfile{
            // followed by an indented "profileInt_1": 5 line and a closing brace.
            return "MRGSTrackerUserProfile" + toJson().toString(2);
        } catch (JSONException e) {
            // Any JSONException from toJson or from formatting ends here, so toString never throws
            // it. The result then shows an empty brace pair even if the map holds entries.
            return "MRGSTrackerUserProfile{}";
        }
    }
}
