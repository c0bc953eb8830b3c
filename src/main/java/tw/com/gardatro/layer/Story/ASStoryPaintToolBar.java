/*
 * Builds a toolbar sprite. The constructor passes the title to ClickableSprite and then adds child
 * sprites. First comes a transparent 100x100 touch area at (640, 88). Then come fifteen
 * touch-enabled slot sprites, each drawn from "empty.png", placed along a single row at height 50.
 * Every child gets a distinct tag, so a touched child is told apart by its tag.
 */
package tw.com.gardatro.layer.Story;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.ToolBar.ASToolbarHandler;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class ASStoryPaintToolBar extends ClickableSprite implements OnSpriteClickListener {
    ASToolbarHandler mHandler;

    public void setHandler(ASToolbarHandler handler) {
    }

    public ASStoryPaintToolBar(String title) {
        super(title);
        initSubNodes();
    }

    private void initSubNodes() {
        // transparent touch area
        ClickableSprite parent = ClickableSprite.sprite(ccColor4B.ccc4(0x0, 0x00, 0x00, 0x00), CGSize.make(100, 100));
        parent.setPosition(640, 88);
        addChild(parent, 0, 1005100);
        parent.setIsTouchEnabled(true);

        // clickable tool slots along the bottom bar
        float x =100;
        float y = 50;
        // The tags do not follow left-to-right order (1006113, 1006124, 1006126, 1006114, ...), so
        // code handling touches must match slots by tag, not by position.
        ClickableSprite s1 = ClickableSprite.sprite("empty.png"); s1.setPosition(x, y);
        addChild(s1, 0, 1006113);
        s1.setIsTouchEnabled(true);

        x+= 62;
        ClickableSprite s2 = ClickableSprite.sprite("empty.png"); s2.setPosition(x, y);
        addChild(s2, 0, 1006124);
        s2.setIsTouchEnabled(true);

        x+= 62;
        ClickableSprite s3 = ClickableSprite.sprite("empty.png"); s3.setPosition(x, y);
        addChild(s3, 0, 1006126);
        s3.setIsTouchEnabled(true);

        x +=62;
        ClickableSprite s4 = ClickableSprite.sprite("empty.png"); s4.setPosition(x, y);
        addChild(s4, 0, 1006114);
        s4.setIsTouchEnabled(true);

        x +=62;
        ClickableSprite s5 = ClickableSprite.sprite("empty.png"); s5.setPosition(x, y);
        addChild(s5, 0, 1006125);
        s5.setIsTouchEnabled(true);

        x +=62;
        ClickableSprite s6 = ClickableSprite.sprite("empty.png"); s6.setPosition(x, y);
        addChild(s6, 0, 1006127);
        s6.setIsTouchEnabled(true);

        x +=62;
        ClickableSprite s7 = ClickableSprite.sprite("empty.png"); s7.setPosition(x, y);
        addChild(s7, 0, 1006115);
        s7.setIsTouchEnabled(true);

        // A 308-unit gap replaces the usual 62 here, so s8 sits at 472 + 308 = 780. The remaining
        // slots s9 to s15 then run at 62-unit steps up to 1214.
        x+=308;
        // From s8 on, the tags rise in position order, from 1006116 through 1006123.
        ClickableSprite s8 = ClickableSprite.sprite("empty.png"); s8.setPosition(x, y);
        addChild(s8, 0, 1006116);
        s8.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s9 = ClickableSprite.sprite("empty.png"); s9.setPosition(x, y);
        addChild(s9, 0, 1006117);
        s9.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s10 = ClickableSprite.sprite("empty.png"); s10.setPosition(x, y);
        addChild(s10, 0, 1006118);
        s10.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s11 = ClickableSprite.sprite("empty.png"); s11.setPosition(x, y);
        addChild(s11, 0, 1006119);
        s11.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s12 = ClickableSprite.sprite("empty.png"); s12.setPosition(x, y);
        addChild(s12, 0, 1006120);
        s12.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s13 = ClickableSprite.sprite("empty.png"); s13.setPosition(x, y);
        addChild(s13, 0, 1006121);
        s13.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s14 = ClickableSprite.sprite("empty.png"); s14.setPosition(x, y);
        addChild(s14, 0, 1006122);
        s14.setIsTouchEnabled(true);

        x+=62;
        ClickableSprite s15 = ClickableSprite.sprite("empty.png"); s15.setPosition(x, y);
        addChild(s15, 0, 1006123);
        s15.setIsTouchEnabled(true);
    }


    @Override
    public void onClick(CCSprite sprite, int tag) {

    }

}
