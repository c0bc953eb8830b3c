package tw.com.gardatro.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import b8.Logger;

import filter.FilterTypes;

import java.util.HashSet;
import java.util.Set;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.utilities.cocos2d.CellContainer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.SubMenu;
import tw.com.gardatro.utilities.cocos2d.TableCell;
import tw.com.gardatro.utilities.cocos2d.TableView;
import tw.com.gardatro.utilities.cocos2d.TableViewDataSource;
import tw.com.gardatro.utilities.cocos2d.TableViewDelegate;

/**
 * Data source and delegate for the filter menu table. Each row stands for one value from
 * FilterTypes.values(4).
 */
public class BookCaseMenuSprite implements TableViewDataSource, TableViewDelegate {
    float cell_width = 300;
    float cell_height = 80;

    String saveAge = "";
    String cell_width_height_trans = "cell_width_height_trans";
    String cell_width_height_trans_changed = "cell_width_height_trans_changed";

    ASBookChoiceLayer layer;
    Set<ClickableSprite> allMenu = new HashSet();

    public BookCaseMenuSprite(ASBookChoiceLayer layer) {
        this.layer = layer;
    }

    private void changeSFSpriteColor(ClickableSprite sprite) {
        sprite.setTexture(new ClickableSprite(ccColor4B.ccc4(255, 0, 0, 1), CGSize.make(this.cell_width, this.cell_height)).getTexture());
    }

    private void clearMenuColor() {
    }

    @Override
    public CGSize cellSizeForTable(TableView tableView) {
        return CGSize.make(this.cell_width, this.cell_height);
    }

    public SubMenu makeSubMenu() {
        // The submenu gets a fresh instance sharing the same layer as both its data source and
        // delegate. Its height is cell height times the value count: for example, 4 values give
        // 320.
        BookCaseMenuSprite test = new BookCaseMenuSprite(this.layer);
        int count = 0;

        for (int filterBean : FilterTypes.values(4)) {
            count++;
        }

        SubMenu menu = SubMenu.create(this.cell_height * count, test, test);
        menu.setOffset(0.0F);
        return menu;
    }

    @Override
    public int numberOfCellsInTableView(TableView tableView) {
        int result = 0;
        // This count must match the values walked in tableCellAtIndex, or rows would come back
        // null.
        for (int filterBean : FilterTypes.values(4)) {
            result++;
        }

        return result;
    }

    @Override
    public TableCell tableCellAtIndex(TableView tableView, int index) {
        Logger.debug("here is tableCellAtIndex=");
        SharedPreferences preferences = CCDirector.sharedDirector().getActivity()
                .getSharedPreferences("saveAge", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = preferences.edit();

        // The last chosen filter key is read from the "saveAge" preferences. It is empty when
        // nothing has been saved.
        saveAge = preferences.getString("age", "");
        int age = 0;
        int temp = 0;
        for (int filterBean : FilterTypes.values(4)) {
            if (temp == index) {
                age = filterBean;
                break;
            }

            temp++;
        }

        CellContainer cell = (CellContainer)tableView.dequeueCell();
        int filterBean = 0;
        temp = 0;
        for (int f : FilterTypes.values(4)) {
            if (temp == index) {
                filterBean = f;
                break;
            }

            temp++;
        }

        // A value of 0 means the index matched no value, and the dequeued cell is returned
        // untouched, which may be null.
        if (filterBean != 0) {
            if (null == cell) {
                cell = new CellContainer();
            }else{
                // A reused cell is emptied first so old labels do not stack up.
                cell.removeAllChildren(true);
            }

            ClickableSprite colorSprite = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(this.cell_width, this.cell_height));
            
            final CCLabel label = CCLabel.makeLabel(androidx.appcompat.graphics.drawable.a_2.b(filterBean), CGSize.make(this.cell_width, this.cell_height), CCLabel.TextAlignment.CENTER, "Normal", 28.0F);
            label.setTag(Integer.valueOf(999));
            label.setColor(ccColor3B.ccWHITE);
            label.setPosition(this.cell_width / 2.0F, this.cell_height / 2.0F);
            colorSprite.addChild(label);
            // The row whose key equals the saved one is drawn in red.
            if (androidx.appcompat.graphics.drawable.a_2.h(filterBean).equals(this.saveAge)) {
                label.setColor(ccColor3B.ccRED);
            } else {
                label.setColor(ccColor3B.ccWHITE);
            }

            cell.addContent(colorSprite);
            colorSprite.setIsTargetTouchEnabled(true);
            allMenu.add(colorSprite);
            final int finalAge = age;
            colorSprite.setClickListener(new ClickableSprite.ClickListener() {
                @Override
                public final void onCancel() {

                }

                //  點了自身後
                @Override
                public final boolean onTouch(ClickableSprite clickedSprite, MotionEvent event) {
                    BookCaseMenuSprite.this.clearMenuColor();
                    // A value of 0 triggers no action. The ordinal picks which filter the layer
                    // runs.
                    if (finalAge != 0) {
                        switch (FilterTypes.ordinal(finalAge)) {
                            default:
                                break;
                            case 0:
                                layer.showSpecial();

                                break;
                            case 1:
                                layer.doSubcategoryFilter();

                                break;

                            case 2:
                                layer.doAgeFilter();

                                break;

                            case 3:
                                layer.doNewFilter();
                        }
                    }

                    // clear() wipes every key in this preferences file before the new one is
                    // stored. apply() writes asynchronously.
                    prefsEditor.clear();
                    prefsEditor.putString("age", androidx.appcompat.graphics.drawable.a_2.h(finalAge));
                    prefsEditor.apply();

                    return true;
                }

                //  點前檢查
                @Override
                public final boolean onClick(ClickableSprite pressedSprite) {
                    // The pressed sprite gets a colored texture of the cell size as touch
                    // feedback.
                    BookCaseMenuSprite.this.changeSFSpriteColor(pressedSprite);
                    return true;
                }

            });
        }


        return cell;
    }

    @Override
    public void tableCellTouched(TableView tableView, TableCell tableCell) {
    }
}
