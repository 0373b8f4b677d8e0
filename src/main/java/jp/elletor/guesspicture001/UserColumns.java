package jp.elletor.guesspicture001;

import android.net.Uri;

/** The addresses of UserContentProvider's users table. */
public final class UserColumns {
    /**
     * Built once, at class load, from the provider's authority plus "/user".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + UserContentProvider.AUTHORITY + "/user");
}
