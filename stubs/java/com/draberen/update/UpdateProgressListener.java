// Stand-in for the maker's update library: told when a version check starts and ends.
package com.draberen.update;

public interface UpdateProgressListener {
    void showProgress();

    void hideProgress();
}
