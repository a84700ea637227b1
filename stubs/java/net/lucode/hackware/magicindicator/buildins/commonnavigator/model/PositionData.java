/** Stand-in for MagicIndicator's PositionData (not served here): a title's bounds and its text's bounds, in the navigator. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft, mTop, mRight, mBottom, mContentLeft, mContentRight;
}
