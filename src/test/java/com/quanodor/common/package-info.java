/** The phone's state (SD card, free space) is set before the app is created, so the app is created lazily. */
@LazyApplication(LazyLoad.ON)
package com.quanodor.common;

import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
