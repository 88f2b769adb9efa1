/*
 * Builds a user's profile from a server JSON payload: plain strings and flags, a properties array
 * of typed profile fields, and alias and channel-access arrays. A profile can also be copied field
 * by field or passed through an Android Parcel, and writeToParcel and the Parcel constructor must
 * write and read the same values in the same order. When the properties array is non-empty but
 * holds no age, the age is derived from the birthdate or set to -1. Birthdates are parsed with a
 * lazily built, shared dd/MM/yyyy formatter.
 */
package app.profile.model;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Parcelable {

    public final String nick;
    public final String account;
    public final String userId;
    public String display;
    public String email;
    public String bio;
    public boolean hasAvatar;
    public boolean hasCover;
    /**
     * The JSON constructor reads neither this flag nor isLocked, avatar or cover, so they are
     * carried only by the copy constructor and the Parcel round-trip.
     */
    public boolean isPrivate;

    public boolean isLocked;
    public Uri avatar;
    public Uri cover;

    public GenderField gender;
    public BirthdateField birthdate;
    public CountryField country;
    public RelationshipField relationship;
    public AgeField age;


    /**
     * Stays null until dateFormatter() first builds it, so callers should go through that method
     * rather than read the field.
     */
    public static DateTimeFormatter dateFormatter;

    /**
     * Filled only by the constructors, and never with an entry whose channel or nick is null or
     * empty when it comes from JSON.
     */
    public final ArrayList<ChannelInfo> accesses = new ArrayList<>();
    public final ArrayList<NickInfo> aliases = new ArrayList<>();


    /**
     * Parcelable requires this static factory so the framework can rebuild a profile through the
     * Parcel constructor.
     */
    public final static Creator<UserProfile> CREATOR = new Creator<>() {

        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };


    public static DateTimeFormatter dateFormatter() {
        // The formatter is built at most once, using double-checked locking on the class.
        if (dateFormatter == null) {
            synchronized (UserProfile.class) {
                if (dateFormatter == null) {
                    // With this pattern, the text "25/12/1990" parses to the 25th of December
                    // 1990; the default locale only matters for formatting.
                    dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.getDefault());
                }
            }
        }
        return dateFormatter;
    }

    public static int ageInYears(LocalDate birth) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        // Period.between counts whole years only: a birthday that falls tomorrow, 34 years back,
        // still yields 33.
        Period period = Period.between(birth, today);
        return period.getYears();
    }

    /**
     * Text that does not match dd/MM/yyyy throws the unchecked DateTimeParseException.
     */
    public static LocalDate parseDate(String date) {
        return LocalDate.parse(date, dateFormatter());
    }

    /**
     * Returns null when the key is missing, and also when getString throws, after printing the
     * stack trace.
     */
    public static String readString(String property, JSONObject object) {
        if (!object.has(property)) {
            return null;
        } else {
            try {
                return object.getString(property);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as readString: a missing key or a failed read both give false.
     */
    public final boolean readBoolean(String property, JSONObject object) {
        if (!object.has(property)) {
            return false;
        } else {
            try {
                return object.getBoolean(property);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads epoch seconds and converts them from UTC into the system zone, so 86400 becomes one
     * day after the epoch in local time; a missing key or any exception gives null.
     */
    public static ZonedDateTime readDateTime(String property, JSONObject object) {
        if (!object.has(property)) {
            return null;
        } else {
            try {
                long epochSeconds = object.getLong(property);
                Instant utcInstant = Instant.ofEpochSecond(epochSeconds);
                OffsetDateTime utcTime = utcInstant.atOffset(ZoneOffset.UTC);
                return utcTime.atZoneSameInstant(ZoneId.systemDefault());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Null-safe equality: two nulls count as equal, and exactly one null counts as different.
     */
    public final boolean sameUri(Uri uri1, Uri uri2) {
        if (uri1 == null && uri2 == null) {
            return true;
        } else if (uri1 == null || uri2 == null) {
            return false;
        }
        return uri1.equals(uri2);
    }

    /**
     * Null-safe like sameUri; non-null fields are compared by the subclass's sameValue, which for
     * RelationshipField means both value and visibility.
     */
    public final boolean sameField(ProfileField field1, ProfileField field2) {
        if (field1 == null && field2 == null) {
            return true;
        } else if (field1 == null || field2 == null) {
            return false;
        }
        return field1.sameValue(field2);
    }

    public UserProfile(JSONObject payload) {
        nick = readString("nick", payload);
        account = readString("account", payload);
        display = readString("display", payload);
        userId = readString("id", payload);
        email = readString("email", payload);
        bio = readString("bio", payload);
        hasAvatar = readBoolean("has_avatar", payload);
        hasCover = readBoolean("has_cover", payload);

        // Each property entry carries a name, a value and a visibility that may be a boolean or a
        // string. A JSONException from any entry, such as a missing value key, skips the remaining
        // entries and the age fallback below.
        if (payload.has("properties")) {
            try {
                JSONArray properties = payload.getJSONArray("properties");
                if (properties.length() != 0) {
                    for (int i = 0; i < properties.length(); i++) {
                        JSONObject property = properties.getJSONObject(i);
                        String name = property.getString("name");
                        Object value = property.get("value");
                        Object flag = property.get("visibility");
                        boolean visibility = false;
                        String visibilityValue = null;
                        // A string visibility is used only by the birthdate branch; for every
                        // other field it leaves visibility false, as does any value that is
                        // neither a string nor a boolean.
                        if (flag instanceof String) {
                            visibilityValue = (String) flag;
                        } else if (flag instanceof Boolean) {
                            visibility = (Boolean) flag;
                        }
                        if (name.equals("relationship")) {
                            relationship = new RelationshipField((Integer) value, visibility);
                        } else if (name.equals("country")) {
                            country = new CountryField((String) value, visibility);
                        } else if (name.equals("gender")) {
                            gender = new GenderField((String) value, visibility);
                        } else if (name.equals("age")) {
                            age = new AgeField((Integer) value, visibility);
                        } else if (name.equals("birthdate")) {
                            BirthdateField.BirthdateVisibility bv;
                            if (visibilityValue != null) {
                                bv = BirthdateField.BirthdateVisibility.fromString(visibilityValue);
                            } else {
                                bv = BirthdateField.BirthdateVisibility.NONE;
                            }
                            LocalDate date = parseDate((String) value);
                            birthdate = new BirthdateField(date, bv);
                        }
                    }
                    // An explicit age entry wins. Otherwise the age is computed from the birthdate
                    // and kept hidden, or set to -1 to mark it unknown.
                    if (!hasAge()) {
                        if (hasBirthdate()) {
                            updateAgeFromBirthdate(false);
                        } else {
                            age = new AgeField(-1, false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (payload.has("aliases")) {
            try {
                JSONArray aliases = payload.getJSONArray("aliases");
                int size = aliases.length();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject alias = aliases.getJSONObject(i);
                        NickInfo info = new NickInfo(alias);
                        // Aliases with a null or empty nick are dropped, so the list only holds
                        // named aliases.
                        if (info.nick != null && !info.nick.isEmpty()) {
                            this.aliases.add(info);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (payload.has("access")) {
            try {
                JSONArray accesses = payload.getJSONArray("access");
                int size = accesses.length();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject access = accesses.getJSONObject(i);
                        ChannelInfo info = new ChannelInfo(access);
                        // The same filtering applies here: accesses with no channel name are
                        // skipped.
                        if (info.channel != null && !info.channel.isEmpty()) {
                            this.accesses.add(info);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean hasGender() {
        return gender != null;
    }

    public boolean hasBirthdate() {
        return birthdate != null;
    }

    public boolean hasRelationship() {
        return relationship != null;
    }

    public boolean hasCountry() {
        return country != null;
    }

    public boolean hasAge() {
        return age != null;
    }

    public AgeField updateAgeFromBirthdate(boolean visible) {
        // Without a birthdate the age falls back to 0, unlike the -1 used by the JSON constructor.
        int years = 0;
        if (birthdate != null) {
            years = ageInYears(birthdate.birthdate);
        }
        // Replaces the stored age and returns the same new field to the caller.
        return age = new AgeField(years, visible);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nick);
        dest.writeString(account);
        dest.writeString(display);
        dest.writeString(userId);
        dest.writeString(bio);
        dest.writeString(email);
        dest.writeByte((byte) (hasAvatar ? 1 : 0));
        dest.writeByte((byte) (hasCover ? 1 : 0));
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));

        // A null Uri is written as a null parcelable, which readParcelable in the Parcel
        // constructor gives back as null.
        dest.writeParcelable(avatar, 0);
        dest.writeParcelable(cover, 0);

        final boolean hasGender = hasGender();
        // An absent gender is written as an empty string, and the reader treats null or empty as
        // absent.
        dest.writeString(hasGender ? gender.value : "");
        writeBooleanCompat(dest, hasGender && gender.visible);

        if (!hasBirthdate()) {
            dest.writeString(null);
        } else {
            // The birthdate travels as its JSON text and is rebuilt by BirthdateField.fromJson on
            // the reading side.
            dest.writeString(birthdate.toJson().toString());
        }

        final boolean hasCountry = hasCountry();
        dest.writeString(hasCountry ? country.value : "");
        writeBooleanCompat(dest, hasCountry && country.visible);

        final boolean hasRelationship = hasRelationship();
        // -1 marks an absent relationship, so a stored value of -1 also comes back as no
        // relationship.
        dest.writeInt(hasRelationship ? (int) relationship.value : -1);
        writeBooleanCompat(dest, hasRelationship && relationship.visible);

        final boolean hasAge = hasAge();
        // An absent age is written as -1, but the reader always builds an AgeField, so it returns
        // as AgeField(-1, false).
        dest.writeInt(hasAge ? (int) age.value : -1);
        writeBooleanCompat(dest, hasAge && age.visible);

        // Aliases and channel accesses travel as the JSON objects their constructors read.
        dest.writeInt(aliases.size());
        for (NickInfo alias : aliases) {
            dest.writeString(alias.toJson().toString());
        }
        // Each count comes before its entries so the reader knows how many strings to consume.
        dest.writeInt(accesses.size());
        for (ChannelInfo access : accesses) {
            dest.writeString(access.toJson().toString());
        }
    }

    /**
     * Builds a copy that gets its own lists and its own field objects through their copy
     * constructors, while the list entries and Uri objects are the same references as in the
     * source.
     */
    public UserProfile(UserProfile user) {
        nick = user.nick;
        account = user.account;
        display = user.display;
        userId = user.userId;
        email = user.email;
        bio = user.bio;
        hasAvatar = user.hasAvatar;
        hasCover = user.hasCover;
        isPrivate = user.isPrivate;
        isLocked = user.isLocked;

        avatar = user.avatar;
        cover = user.cover;

        if (!user.accesses.isEmpty()) {
            accesses.addAll(user.accesses);
        }
        if (!user.aliases.isEmpty()) {
            aliases.addAll(user.aliases);
        }

        if (user.hasGender()) {
            gender = new GenderField(user.gender);
        }
        if (user.hasBirthdate()) {
            birthdate = new BirthdateField(user.birthdate);
        }
        if (user.hasCountry()) {
            country = new CountryField(user.country);
        }
        if (user.hasRelationship()) {
            relationship = new RelationshipField(user.relationship);
        }
        if (user.hasAge()) {
            age = new AgeField(user.age);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, including bio before email; any change on
     * one side must be mirrored on the other.
     */
    public UserProfile(Parcel in) {
        nick = in.readString();
        account = in.readString();
        display = in.readString();
        userId = in.readString();
        bio = in.readString();
        email = in.readString();
        hasAvatar = (in.readByte() != 0);
        hasCover = (in.readByte() != 0);
        isPrivate = (in.readByte() != 0);
        isLocked = (in.readByte() != 0);

        avatar = in.readParcelable(Uri.class.getClassLoader());
        cover = in.readParcelable(Uri.class.getClassLoader());

        String genderIn = in.readString();
        // The visible flag is reused for each field and must be read right after that field's
        // value to stay in step with the writer.
        boolean visible = readBooleanCompat(in);
        gender = (genderIn != null && !genderIn.isEmpty()) ? new GenderField(genderIn, visible) : null;

        final String birthdateIn = in.readString();
        birthdate = (birthdateIn != null && !birthdateIn.isEmpty()) ? BirthdateField.fromJson(birthdateIn) : null;

        String countryIn = in.readString();
        visible = readBooleanCompat(in);
        country = (countryIn != null && !countryIn.isEmpty()) ? new CountryField(countryIn, visible) : null;

        int relationshipIn = in.readInt();
        visible = readBooleanCompat(in);
        relationship = (relationshipIn != -1) ? new RelationshipField(relationshipIn, visible) : null;

        int ageIn = in.readInt();
        visible = readBooleanCompat(in);
        // Always creates an age field, even when -1 was written for an absent age.
        age = new AgeField(ageIn, visible);

        // A JSONException while rebuilding an entry stops reading any later aliases and accesses.
        try {
            for (int i = in.readInt(); i > 0; i--) {
                aliases.add(new NickInfo(new JSONObject(in.readString())));
            }
            for (int i = in.readInt(); i > 0; i--) {
                accesses.add(new ChannelInfo(new JSONObject(in.readString())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean readBooleanCompat(Parcel in) {
        // writeBooleanCompat checks the same SDK level, so the reader uses the same encoding as
        // the writer on a given device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return in.readBoolean();
        else return (in.readByte() != 0);
    }

    public static void writeBooleanCompat(Parcel in, boolean value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) in.writeBoolean(value);
        else in.writeByte((byte) (value ? 1 : 0));
    }
}
