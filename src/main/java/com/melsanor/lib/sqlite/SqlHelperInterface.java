package com.melsanor.lib.sqlite;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * @Description: 数据库操作接口
 * @Class: SqlHelperInterface
 * @Package com.melsanor.lib.sqlite
 * @Function:数据库操作接口
 *
 * @param <T>
 */
public interface SqlHelperInterface<T>
{
	/**
	 * 返回所有数据
	 * @return
	 */
	public List<T> findAllData() throws SQLException;
	
	/**
	 * 根据字段查找数据
	 * @param field
	 * @param value
	 * @return
	 * @throws SQLException
	 */
	public List<T> findData(String[] field,Object[] value) throws SQLException;
	
	/**
	 * 根据字段查找数据
	 * @param field
	 * @param value
	 * @return
	 * @throws SQLException
	 */
	public List<T> findData(String field,Object value) throws SQLException;
	
	/**
	 * 添加一条数据
	 * @param data
	 * @throws SQLException
	 */
	public void addData(T data) throws SQLException;
	
	/**
	 * 添加多条数据
	 * @param datalist
	 * @throws SQLException
	 */
	public void addDataAll(List<T> datalist) throws SQLException;
	
	/**
	 * 根据字段删除数据
	 * @param field
	 * @param value
	 * @throws SQLException
	 */
	public void deleteData(String[] field,Object[] value) throws SQLException;
	
	/**
	 * 根据字段删除数据
	 * @param field
	 * @param value
	 * @throws SQLException
	 */
	public void deleteData(String field,Object value) throws SQLException;
	
	/**
	 * 删除所有数据
	 * @throws SQLException
	 */
	public void deleteAll() throws SQLException;
	
	/**
	 * 更新数据
	 * @param data
	 * @throws SQLException
	 */
	public void updateData(T data) throws SQLException;
	
	/**
	 * 数据库数据大小
	 * @return
	 */
	public int size();
	
	/**
	 * 清空数据库
	 * @throws SQLException
	 */
	public void clear() throws SQLException;
	
	/**
	 * 关闭
	 */
	public void close();
}
