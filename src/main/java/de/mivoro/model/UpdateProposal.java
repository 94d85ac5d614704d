/*
 * Describes a proposed change to a restaurant's data: the proposal and restaurant ids, whether it
 * is an update or a delete, its status, a notice, a sender email and where it came from. The
 * constructor sets all fields, and each getter returns one of them. Each of the four nested enums
 * stores a string name in its constructor and returns it from toString.
 */
package de.mivoro.model;

import com.google.gson.annotations.SerializedName;

public class UpdateProposal {

    /**
     * These fields are package-private, so any class in de.mivoro.model can read and write them
     * directly, bypassing the getters.
     */
    long id;
    long restaurantId;
    Type type;
    Status status;
    String notice;
    String sourceEmail;
    SourceType sourceType;
    SourceApp sourceApp;

    public UpdateProposal(long id,
                          long restaurantId,
                          Type type,
                          Status status,
                          String notice,
                          String sourceEmail,
                          SourceType sourceType,
                          SourceApp sourceApp) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.type = type;
        this.status = status;
        this.notice = notice;
        this.sourceEmail = sourceEmail;
        this.sourceType = sourceType;
        this.sourceApp = sourceApp;
    }

    public long getId() {
        return id;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public Type getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public String getSourceEmail() {
        return sourceEmail;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public SourceApp getSourceApp() {
        return sourceApp;
    }

    public enum Status {
        @SerializedName("new")
        NEW("new");

        Status(String name) {
            mName = name;
        }

        private String mName;

        /**
         * Returns the lowercase name given in the constructor, which for NEW matches its
         * SerializedName value.
         */
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * The UPDATE and DELETE names match their SerializedName values, so JSON and toString show the
     * same text.
     */
    public enum Type {
        @SerializedName("update")
        UPDATE("update"),

        @SerializedName("delete")
        DELETE("delete");

        Type(String name) {
            mName = name;
        }

        private String mName;

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * For ERROR, the SerializedName value reporterror and the toString value error differ. Gson
     * writes and reads reporterror, while string concatenation or logging shows error.
     */
    public enum SourceType {
        @SerializedName("reporterror")
        ERROR("error");

        SourceType(String name) {
            mName = name;
        }

        private String mName;

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * ANDROID is the only value; its JSON name and its toString text are both android.
     */
    public enum SourceApp {
        @SerializedName("android")
        ANDROID("android");

        SourceApp(String name) {
            mName = name;
        }

        private String mName;

        @Override
        public String toString() {
            return mName;
        }
    }
}
