/*
 * Generic ORMLite helpers that take the DAO on each call and hold no state of their own. Both
 * lookups turn an empty result into null, so callers only need to test for null.
 */
package com.melsanor.lib.sqlite;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDao 
{

	public BaseDao()
	{
		
	}
	public <T> List<T> findAllData(Dao<T,Integer> baseDao) throws SQLException
	{
		List<T>  listEntities= baseDao.queryForAll();
		if(listEntities!=null&&listEntities.size()==0)
		{
			listEntities=null;
		}
		return listEntities;
	}
	public <T> List<T> findData(Dao<T,Integer> baseDao,String[] field,Object[] value) throws SQLException
	{
		// Arrays of different lengths return null, the same as no match. If a field name appears
		// twice, the later value wins because the map overwrites the key.
		if(field.length==value.length)
		{
			Map<String,Object> map=new HashMap<String,Object>();
			for(int i=0;i<field.length;i++)
			{
				map.put(field[i], value[i]);
			}
			List<T>  listEntities= baseDao.queryForFieldValues(map);
			if(listEntities!=null&&listEntities.size()==0)
			{
				listEntities=null;
			}
			return listEntities;
		}
		else
		{
			return null;
		}
	}
	public <T> void addData(Dao<T,Integer> baseDao,T data) throws SQLException
	{
		baseDao.create(data);
	}
	public <T> void deleteData(Dao<T,Integer> baseDao,String[] field,Object[] value) throws SQLException
	{
		// Deletion is entity by entity: one delete call for each row that findData matched.
		List<T> listEntities =findData(baseDao,field,value);
		if(listEntities!=null)
		{
			for(int i=0;i<listEntities.size();i++)
			{
				T t=listEntities.get(i);
				baseDao.delete(t);
			}
		}
	}
	public <T> void deleteAll(Dao<T,Integer> baseDao) throws SQLException
	{
		// Null from findAllData means the table is empty, so nothing is deleted.
		List<T> listEntities=findAllData(baseDao);
		if(listEntities!=null)
		{
			for(int i=0;i<listEntities.size();i++)
			{
				T t=listEntities.get(i);
				baseDao.delete(t);
			}
		}
	}
	public <T> void updateData(Dao<T,Integer> baseDao,T data) throws SQLException
	{
		baseDao.update(data);
	}
	
	
}
