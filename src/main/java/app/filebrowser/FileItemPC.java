/*
 * Holds one remote file or folder as shown in the browser list and carries it across a Parcel.
 * writeToParcel and the Parcel constructor, reached through CREATOR, handle the same three fields
 * in the same order. A copy rebuilt from a parcel therefore has type 0, no local folder, checked
 * false and no checkbox, whatever the sender held.
 */
package app.filebrowser;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;

public class FileItemPC implements Parcelable {
    private String name;
    private String path;
    private String localFolder;
    /**
     * 16 marks a directory for FileListFragmentPC, which lists such items first with a trailing
     * slash.
     */
    private int type;

    private long size;

    private boolean checked;
    /**
     * A view held by reference only; it does not travel through a parcel, so restored items have
     * none.
     */
    private CheckBox checkBox;

    public FileItemPC() {

    }

    public FileItemPC(Parcel p) {
        readFromParcel(p);
    }

    /**
     * @param p - parcelable object that contains data of the FileItemPC
     */
    private void readFromParcel(Parcel p) {
        // We have to read the data in the same order which it was marshalled on entity save

        name = p.readString();
        size = p.readLong();
        path = p.readString();
    }

    public String getPath() {
        return this.path;
    }

    public CheckBox getCheckBox() {
        return this.checkBox;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getLocalFolder() {
        return this.localFolder;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return this.size;
    }

    public int getType() {
        return this.type;
    }

    public void setPath(String filePath) {
        this.path = filePath;
    }

    public void setCheckBox(CheckBox cb) {
        this.checkBox = cb;
    }

    public void setChecked(boolean b) {
        this.checked = b;
    }

    public void setLocalFolder(String folder) {
        this.localFolder = folder;
    }

    public void setName(String fileName) {
        this.name = fileName;
    }

    public void setSize(long fileSize) {
        this.size = fileSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name, size and path are written into the parcel.

        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeString(this.path);
    }

    /**
     * Android looks up this public static field by name to rebuild items, or arrays of them, from
     * a Parcel.
     */
    public static final Creator<FileItemPC> CREATOR = new Creator<FileItemPC>() {
        @Override
        public FileItemPC createFromParcel(Parcel source) {
            return new FileItemPC(source);
        }

        @Override
        public FileItemPC[] newArray(int size) {
            return new FileItemPC[size];
        }
    };
}
