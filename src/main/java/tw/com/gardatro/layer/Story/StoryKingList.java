/*
 * Static store for story pages, shared by every caller. It keeps an ordered list of saved page
 * file paths, a separate list of background paths, and a few counters and flags that screens set
 * and read through static accessors. Pages are appended with setloadStoryKing or nextPage and are
 * read or removed by zero-based index. clearPage empties both lists and resets painContentCount to
 * 1.
 */
package tw.com.gardatro.layer.Story;

import java.util.LinkedList;

public class StoryKingList {

    /**
     * Saved page paths in insertion order. get and remove throw IndexOutOfBoundsException for an
     * index outside 0..size-1.
     */
    static LinkedList<String> hm = new LinkedList<String>();

    static LinkedList<String> mBackgrounds = new LinkedList<String>();
    private StoryKingList() {}

    static String bgFilePath;
    public static void clearPage(){
        hm.clear();
        mBackgrounds.clear();
        painContentCount = 1;
    }
    public static String getSavefile(int index){
        return hm.get(index);
    }
    public static LinkedList<String> getSaveList(){

        // Returns the live list itself, so changes the caller makes alter the stored pages.
        return hm;
    }
    public static int getSavefileSize(){
        return hm.size();
    }
    public static String loadStoryKing(int index) {

        return hm.get(index);
    }

    public static void removePage(int index) {
        // Removal shifts later pages down: removing index 1 from [a, b, c] leaves c at index 1.
        hm.remove(index);
    }

    public static void setloadStoryKing(String file){

        hm.add(file);
    }
    public static void nextPage(String bgFilePath){
        // The parameter shadows the static bgFilePath field, so the field itself is left
        // unchanged.
        hm.add(bgFilePath);
    }
    protected static int pageCount2 = 0;
    protected static int painContentCount = 1;

    public static void saveBg(String bgfilepath) {
        mBackgrounds.add(bgfilepath);
    }

    public static int getpageCount2(){

        return pageCount2;
    }

    public static void setpageCount2(int pageCount){
        pageCount2 = pageCount;

    }
    public static void setPainContentCount(int mcount){
        painContentCount = mcount;
    }

    public static int getPainContentCount(){
        return painContentCount;
    }

    protected static int IsBack;
    public static void setIsBack(int j){
        IsBack = j;
    }
    public static int getIsBack(){

        return IsBack;
    }

    public static int count;
    public static void setIsFirst(int c){
        count = c;
    }
    public static int getIsFirst(){

        return count;
    }

}
