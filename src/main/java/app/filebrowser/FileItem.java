/*
 * Holds one file-list entry: name, absolute path, size, selection and directory flags, source and
 * relative paths, and an attached CheckBox. It implements Parcelable so entries can travel in a
 * Parcel. writeToParcel writes name, path, size, sourcePath and relativePath in that order, and
 * readFromParcel reads them back in the same order. The selected, directory and checkBox fields
 * are not written, so an item rebuilt from a Parcel has them false, false and null.
 */
package app.filebrowser;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;

public class FileItem implements Parcelable {

    /**
     * Required by Parcelable; newArray returns a typed array of the requested length with every
     * slot null.
     */
    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        // This simply calls our Parcel constructor, passes along the
        // unmarshalled `Parcel`, and then returns the new object!
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    private String name;
    /**
     * path, sourcePath and relativePath start as empty strings, while name stays null until
     * setName is called.
     */
    private String path = "";
    private long size;
    private boolean selected;
    private boolean directory;
    private String sourcePath = "";
    private String relativePath = "";
    /**
     * View bound to this entry; it is not parcelled and is lost when the item is recreated from a
     * Parcel.
     */
    private CheckBox checkBox;

    public FileItem(Parcel in) {
        this.readFromParcel(in);

    }

    /**
     * Field order must match writeToParcel exactly, because Parcel values are read by position;
     * reordering either side shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.size = in.readLong();
        this.sourcePath = in.readString();
        this.relativePath = in.readString();
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public FileItem() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.name);
        out.writeString(this.path);
        out.writeLong(this.size);
        out.writeString(this.sourcePath);
        out.writeString(this.relativePath);


    }
}
