/*
 * Carries an error payload: an outer object whose error field holds an ErrorContent with a numeric
 * code, message lists, field names, a description and an href. Neither class has a constructor or
 * setter that fills these fields, so their values come only from outside code.
 */
package de.mivoro.model;

import java.util.List;

public class Error {

    public ErrorContent error;

    public ErrorContent getError() {
        return error;
    }

    public static final class ErrorContent {

        /**
         * Stays 0 unless it is set from outside, because no code here writes it.
         */
        private int code;

        // ['string..']
        private List<String> messages;

        // ['string..']
        private List<String> fieldsWithErrors;

        // string
        private String description;

        // string
        private String href;

        public int getCode() {
            return code;
        }

        public List<String> getMessages() {
            return messages;
        }

        public List<String> getFieldsWithErrors() {
            return fieldsWithErrors;
        }

        public String getDescription() {
            return description;
        }

        public String getHref() {
            return href;
        }
    }
}
