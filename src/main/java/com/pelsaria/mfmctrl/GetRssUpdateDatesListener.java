/*
 * Callback that receives the RSS update dates once they are available.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.RssUpdateDates;

public interface GetRssUpdateDatesListener {

    public void completionRssUpdate(RssUpdateDates rssUpdateDates);

}
