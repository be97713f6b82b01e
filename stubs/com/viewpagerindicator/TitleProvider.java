package com.viewpagerindicator;
// SCAFFOLD placeholder
public interface TitleProvider {
    String getTitle(int position);
}
