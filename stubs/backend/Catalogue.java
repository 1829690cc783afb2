/*
 * Part of the replacement of the app's backend for local runs and tests (see Backend): the
 * catalogue, read from one plain data file, catalogue.json beside this class (another file can be
 * named with the system property backend.catalogue).
 */
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

class Catalogue {
	Version version;
	Rules rules;
	Map<String, String> alipay;
	List<Map<String, String>> banners, stars, orders;
	List<PriceArea> priceAreas;
	List<Depot> depots;
	List<Hotel> hotels;
	List<Spot> tickets;
	List<Restaurant> restaurants;
	List<Comment> comments;

	static class Version {
		String lastVersion, lastInfo;
		int lastVersionName, enforce, apkSize;
	}

	static class Rules {
		double registerGift, inviteReward;
		int quoteDays;
	}

	static class PriceArea {
		String priceAreaId, title;
		int min, max;//拼房价区间，max为0表示不限
	}

	static class Depot {
		int depotId;
		String title, img, discription;
		List<String> searchWords;
		List<Map<String, String>> areas;
	}

	static class Hotel {
		int hotelId, depotId;
		String areaId, star, hotelName, hotelAddress, hotelTel, description, facilities;
		String[] imgs;
		double lat, lng;
		List<House> houses;
	}

	static class House {
		int houseId, sale, nums, stock, sold;
		String houseName, img;
		int[] price;//周一至周日的拼房价
		boolean hot;
		String[] houseTags;
	}

	/** 门票（ticketId）或套餐（mealId） */
	static class Item {
		int ticketId, mealId, sold;
		String ticketType, mealType, description, htmldescription;
		double originalPrice, discountPrice;
	}

	static class Spot {
		int scenicSpotId;
		String scenicSpot, address, img, htmldescription, htmlnotice;
		String[] imgs;
		double lat, lng;
		List<Item> items;
	}

	static class Restaurant {
		int restaurantId;
		String name, img, address, tel, notice, htmlnotice;
		String[] imgs;
		double lat, lng;
		List<Item> items;
	}

	/** 点评：productType为hotel、ticket或dining */
	static class Comment {
		String productType, tel, face, dtime, content;
		int productId, detailId;
		String[] imgs;
		float health, server, tools, address;
	}

	static Catalogue load(String path) throws IOException {
		return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Catalogue.class);
	}
}
