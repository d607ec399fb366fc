package app.ui;

/**
 * One child document of a Storage Access Framework tree: its id, display name and MIME type
 * ("vnd.android.document/directory" for a folder). FolderLoader fills a page of these for the folder
 * browser; MainActivity's media lists also keep the id of the folder holding each file.
 */
public final class DocumentEntry {
    public String documentId;
    public String name;
    public String mimeType;
    /** Document id of the folder that holds this entry; set by MainActivity's media lists. */
    public String parentId;
}
