/*
 * Declares callbacks for refresh, progress start and position, item ranges, and item actions.
 */
package app.filebrowser;

public interface FileActionListener {
    void onRefresh();
    void onInitProgress();
    void onProgress(int pos);
    void onItemRange(String first, int position, int size);
    void onItemAction(int id, String itemName);
}
