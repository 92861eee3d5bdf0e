package lib.box.api.models;

/** Stand-in for the Box v1 library's file model (id, name, size). */
public class BoxFile {

    private final long id, size;
    private final String fileName;

    public BoxFile(long id, String fileName, long size) {
        this.id = id;
        this.fileName = fileName;
        this.size = size;
    }

    public long getId() { return id; }

    public String getFileName() { return fileName; }

    public long getSize() { return size; }
}
