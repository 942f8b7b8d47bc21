/*
 * Hands out one LocalEventDao, created on first request and cached in a static map keyed by class
 * name, so later calls share that instance and its database handle.
 */
package com.lanveria.boyaaad.dao;

import com.lanveria.boyaaad.dao.impl.LocalEventDao;

import java.util.HashMap;

public class DaoFactory {

	private static HashMap<String, Dao> mDaoMap = new HashMap<String, Dao>();

	public static LocalEventDao getLocalEventDao() {
		LocalEventDao dao = (LocalEventDao) mDaoMap.get(LocalEventDao.class
				.getName());
		if (dao == null) {
			dao = new LocalEventDao();
			mDaoMap.put(LocalEventDao.class.getName(), dao);
		}
		return dao;

	}

}
