/*
 * Lets an age template write its rest-schedule hours into the app config.
 */
package com.galsanix.lovebama.datainterface;

import com.galsanix.lovebama.map.XatApplication;

public interface RestParamInterface {

	void initTemplate(XatApplication app);
}
