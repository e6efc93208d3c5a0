/*
 * Declares a generic data-access contract over an entity type T: inserting, merging and deleting
 * entities, running raw SQL statements, loading entities by id or by query, and reading single
 * typed values, lists or maps from SQL strings. Only the contract is here, so behavior on failure,
 * empty results or null input comes from each implementation.
 */
package com.obdanix.ECF.db;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IDataService<T> {

	T insert(T entity);

	/**
	 * The only insert variant that declares a checked Exception, so callers must catch or
	 * propagate it.
	 */
	T insertThrows(T entity) throws Exception;

	void insertnoreturn(T entity);

	<E> List<E> insertList(List<E> entities);

	T merge(T entity);

	void mergenoreturn(T entity);

	void mergenoreturn(List<T> entities);

	void delete(T entity);

	void delete(Integer id, T entity);

	void execute(String query);

	/**
	 * Takes several statements in one call; how they are ordered or grouped is up to the
	 * implementation.
	 */
	void execute(List<String> statements);

	List<T> findAll();

	List<T> findAll(Integer top);

	List<T> findAll(Integer top, T entity);

	T getByID(Integer id, T entity);

	T getByIDCustomQuery(String id, T entity);

	T Select(String query, T entity);

	T SelectWithParameters(String sql, T entity, Map<String, Object> parameters);

	List<T> customSelect(String query);

	List<T> customSelect(String query, T entity);

	void CustomMerge(String query);

	void CustomMergeNoException(String query);

	Integer CustomQueryInteger(String query);

	String CustomQueryString(String query);

	BigDecimal CustomQueryBigdecimal(String query);

	Boolean CustomQueryBoolean(String query);

	Date CustomQueryDate(String query);
	
	List<String> CustomQueryListString(String sql);
	
	List<Integer> CustomQueryListInteger(String query);
	
	List<Date> CustomQueryListDate(String query);
	
	public Map<Long, BigDecimal> CustomQueryMap(String sql, String coluna);
	
	public Map<String, Integer> CustomQueryMapStringKey(String sql, String coluna);
	
	public List<Map<String, Object>> customSelectRows(String sql);	
}
