// Stand-in for the cocos2d-android engine (no registry serves it): a node with colour and opacity.
package org.cocos2d.protocols;

import org.cocos2d.types.ccColor3B;

public interface CCRGBAProtocol {
    void setOpacity(int opacity);

    int getOpacity();

    void setColor(ccColor3B color);

    ccColor3B getColor();
}
