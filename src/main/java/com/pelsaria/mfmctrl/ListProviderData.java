package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.ErrorList;
import com.pelsaria.mfmctrl.data.ServiceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the last service-list run, shared by the whole process.
 */
public class ListProviderData {

    /** services to display, in display order */
    public static List<ServiceData> serviceList = new ArrayList<ServiceData>();

    /** warnings of the last run (FeliCa lock, UICC not accessible or not initialized) */
    public static ErrorList errorList = new ErrorList();

    /**
     * Starts a new run with fresh lists; lists handed out earlier keep their content.
     */
    public static void clear() {
        serviceList = new ArrayList<ServiceData>();
        errorList = new ErrorList();
    }

    /**
     * One displayed service: the stored service item plus the chip's privacy flag.
     */
    public static class ServiceData extends ServiceItem {

        public boolean isPrivacy;

        public ServiceData(ServiceItem item, boolean isPrivacy) {
            super(item.serviceId, item.serviceVersion, item.serviceName,
                item.serviceProviderName, item.cooperativeKind, item.packageName,
                item.hashValue, item.applicationKind, item.applicationUrl,
                item.webUrl, item.displayPriority, item.iconData);

            this.isPrivacy = isPrivacy;
        }
    }
}
