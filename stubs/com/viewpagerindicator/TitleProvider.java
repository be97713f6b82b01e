/*
 * Stand-in for the ViewPagerIndicator library's com.viewpagerindicator.TitleProvider, which no
 * registry serves: the adapter hands each page's title to the title indicator.
 */
package com.viewpagerindicator;

public interface TitleProvider {
    String getTitle(int position);
}
