/*
 * Holds one review: a comment, the update time as text, the author's name and a score.
 * getUpdatedAt(String) parses the stored time and formats it again with a pattern supplied by the
 * caller.
 */
package de.mivoro.model;

import com.obreto.android.util.MyLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RestaurantReview implements Serializable {

    private String comment;

    private String updatedAt;

    private String username;

    private RestaurantReviewScore score;


    public RestaurantReview(String comment, String updatedAt, String username, RestaurantReviewScore score) {
        this.comment = comment;
        this.updatedAt = updatedAt;
        this.username = username;
        this.score = score;
    }


    public String getComment() {
        return this.comment;
    }


    /**
     * Returns null when updatedAt is null or cannot be parsed; a parse failure is only logged.
     * Both formats use the German locale, so month and weekday names in the output pattern come
     * out in German.
     */
    public String getUpdatedAt(String dateFormat) {

        String formattedDate = null;
        if (updatedAt != null) {

            // Date is in format: yyyy-MM-dd HH:mm:ss
            SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
            // A malformed dateFormat pattern throws IllegalArgumentException here, before the try
            // block whose catch handles only ParseException.
            SimpleDateFormat outSdf = new SimpleDateFormat(dateFormat, Locale.GERMANY);
            try {
                Date date = inSdf.parse(updatedAt);
                formattedDate = outSdf.format(date);
            } catch ( ParseException e) {
               MyLog.e(e.getMessage());
            }

        }
        return formattedDate;
    }


    /**
     * Returns the raw stored string without any parsing or formatting.
     */
    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public String getUsername() {
		return this.username;
	}


    public RestaurantReviewScore getScore() {
        return this.score;
    }

}
