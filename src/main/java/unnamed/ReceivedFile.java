/*
 * An immutable received-file entry, with getter-style accessors added beside the record's own.
 */
package unnamed;

public record ReceivedFile(String name, String path, long size, long time) {
    public String getName() { return name; }
    public String getPath() { return path; }
    public long getSize() { return size; }
    public long getTime() { return time; }
}
