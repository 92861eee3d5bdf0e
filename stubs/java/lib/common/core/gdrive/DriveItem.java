package lib.common.core.gdrive;

/** Stand-in for a Google Drive file's metadata (id, title, size, time modified). */
public class DriveItem {
    public final String id, title;
    public final long fileSize, modifiedDate;

    public DriveItem(String id, String title, long fileSize, long modifiedDate) {
        this.id = id;
        this.title = title;
        this.fileSize = fileSize;
        this.modifiedDate = modifiedDate;
    }
}
