/*
 * Checks IndexService against the test backend. It checks that banners come back with an image,
 * that each destination's hot list is non-empty and shares no hotelId with the other's, and that
 * an unknown destination is not answered with status 1.
 */
package com.u6u.pzww.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.u6u.pzww.TestBackend;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.service.response.GetBannerResult;
import com.u6u.pzww.service.response.GetHotResult;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexServiceTest {

	@Test
	public void bannersAndTheHotHotelsOfOneDestination() {
		TestBackend.get();
		IndexService service = IndexService.getSingleton();
		GetBannerResult banners = service.getBanner();
		assertEquals(1, banners.status);
		assertFalse(banners.data.isEmpty());
		assertNotNull(banners.data.get(0).img);

		GetHotResult chengdu = service.getHot(1), chongqing = service.getHot(2);
		assertEquals(1, chengdu.status);
		assertFalse(chengdu.data.isEmpty());
		assertFalse(chongqing.data.isEmpty());
		Set<Integer> hotels = new HashSet<>();
		for (GetHotData hot : chengdu.data) hotels.add(hot.hotelId);
		// Each hot hotel of destination 2 must be missing from destination 1's list.
		for (GetHotData hot : chongqing.data) assertFalse(hotels.contains(hot.hotelId));
		// Destination 99 does not exist, so the answer carries a refusal status instead of 1.
		assertNotEquals(1, service.getHot(99).status);
	}
}
