// Stand-in for the TSP server, for tests and the start only: the contents of its data file.
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementBodyEntity;

import java.util.ArrayList;

/**
 * The data file (tsp-data.json) as read by JsonUtils: accounts with their cars, and the two
 * advertisement lists (version and picList; each picName is a file in the ads folder beside the
 * data file).
 */
public class TspData {
	public ArrayList<Account> accounts;
	public AdvertisementBodyEntity homeAds;
	public AdvertisementBodyEntity startupAds;

	/**
	 * The account with this name, or null.
	 */
	public Account findAccount(String name) {
		for (Account account : accounts) {
			if (account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	public static class Account {
		public String name;
		public String password;
		public ArrayList<Car> cars;

		/**
		 * The account's car with this number, or null.
		 */
		public Car findCar(String carNumber) {
			for (Car car : cars) {
				if (car.carNumber.equals(carNumber)) {
					return car;
				}
			}
			return null;
		}
	}

	/**
	 * A car: bindFlg "1" = bound to the account; the last position and its time ("yyyyMMdd HHmm").
	 */
	public static class Car {
		public String carNumber;
		public String bindFlg;
		public String lat;
		public String lon;
		public String time;
	}
}
