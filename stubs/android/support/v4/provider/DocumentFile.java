// Stand-in for the support library's DocumentFile (not available to this build): a document folder
// reached through android.provider.DocumentsContract.
package android.support.v4.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

public class DocumentFile {
    private final Context context;
    private final Uri uri;

    public DocumentFile(Context context, Uri documentUri) {
        this.context = context;
        this.uri = documentUri;
    }

    /** Creates a child folder with this name; returns it, or null when it cannot be created. */
    public DocumentFile createDirectory(String name) {
        try {
            Uri child = DocumentsContract.createDocument(context.getContentResolver(), uri,
                    DocumentsContract.Document.MIME_TYPE_DIR, name);
            return child == null ? null : new DocumentFile(context, child);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the document exists: its provider has a row for it. */
    public boolean exists() {
        // Unlike the library, a failing query throws here instead of giving false.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
