// Stand-in for the support library's DocumentFile (not available to this build): a document folder
// reached through android.provider.DocumentsContract.
package quarivia;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

public class dp {
    private final Context context;
    private final Uri uri;

    public dp(Context context, Uri documentUri) {
        this.context = context;
        this.uri = documentUri;
    }

    /** Creates a child folder with this name; returns it, or null when it cannot be created. */
    public dp a(String name) {
        try {
            Uri child = DocumentsContract.createDocument(context.getContentResolver(), uri,
                    DocumentsContract.Document.MIME_TYPE_DIR, name);
            return child == null ? null : new dp(context, child);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the document exists: its provider has a row for it. */
    public boolean e() {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
