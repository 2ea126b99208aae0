/*
 * Lets content report whether its edges allow pulling down or up.
 */
package com.veldevel.lib.view.pullrefreshlayout;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
