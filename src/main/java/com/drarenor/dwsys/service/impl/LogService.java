/*
 * Writes log and trace entries by passing a map to one of two named commons-logging loggers at the
 * requested level. Reads, counts and deletes go straight to a MongoDB collection. The connection
 * URL, database and collection name for that collection come reflectively from the log4j appender
 * named logServiceLogAppender, or logServiceTraceAppender for traces. Every public method first
 * runs the matching lazy init, which opens one client per kind and may create indexes.
 * DWQueryCondition trees are turned into Bson filters recursively by Condition2Bson, Element2Bson
 * and Field2Bson, and order fields into a sort document by Order2Bson.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryElement;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryJoinOperator;
import com.drarenor.app.dao.DWQueryOrderby;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.resource.DWResourceBundle;
import com.drarenor.dwsys.service.ILogService;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.result.DeleteResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.bson.Document;
import org.bson.conversions.Bson;

public class LogService implements ILogService {

	// one formatter per thread: requests run at once on the shared service
	private ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

	/**
	 * Builds the entry map first and checks the level only in writeLog, so an unknown level throws
	 * IllegalArgumentException and nothing is written.
	 */
	@Override
	public Object post(String time, String level,String loggerName, String app, String source, Map<String, Object> message) throws Exception {
		// Runs the lazy connection and index setup even though the entry itself goes through
		// logLogger, not logsCollection.
		this.initLogsMongoDB();
		Map<String, Object> logMap = new HashMap<>();
		// time keeps the caller's string unchanged and time2 holds the parsed Date; a string not
		// in the formatter's pattern makes parse throw ParseException.
		if(time != null && !time.isEmpty()){
			logMap.putIfAbsent("time", time);
			logMap.putIfAbsent("time2", sdf.get().parse(time));
		}else{
			// Both fields come from one Date, so the string and the Date describe the same
			// instant.
			Date now = new Date();
			logMap.putIfAbsent("time", sdf.get().format(now));
			logMap.putIfAbsent("time2", now);
		}
		logMap.putIfAbsent("loggerName", loggerName);
		logMap.putIfAbsent("app", app);
		logMap.putIfAbsent("source", source);
		logMap.putIfAbsent("message", message);
		this.writeLogLog(level, logMap);
		return DWServiceResultBuilder.build(true, null);
	}

	/**
	 * Pages by fetching one row more than pageSize: page 3 of size 10 skips (3 - 1) * 10 = 20 rows
	 * and asks for up to 11, and an 11th row means another page exists.
	 */
	@Override
	public Object get(DWPagableQueryInfo queryInfo) throws Exception {
		this.initLogsMongoDB();
		List<Map> result = new ArrayList<Map>();
		int pageSize = queryInfo.getPageSize();
		int pageNumber = queryInfo.getPageNumber();

		// time2 and _id are excluded from each document, so callers see only the string time; the
		// server applies sort before skip and limit whatever order the builder calls are made in.
		FindIterable<BasicDBObject> findResult = logsCollection.find(this.Condition2Bson(queryInfo.getCondition())).projection(Projections.exclude("time2","_id")).limit(pageSize + 1).skip((pageNumber - 1) * pageSize).sort(this.Order2Bson(queryInfo.getOrderfields()));
		MongoCursor<BasicDBObject> cursor = findResult.iterator();
		while(cursor.hasNext()){
			BasicDBObject obj = cursor.next();
			result.add(obj.toMap());
		}
		boolean hasNext = result.size() == pageSize+1;
		if(hasNext){
			// Index pageSize is the extra row, which is last in the list, so removing it leaves
			// exactly pageSize entries.
			result.remove(pageSize);
		}
		Map<String, Object> resultObj = new HashMap<>();
		resultObj.putIfAbsent("logs", result);
		resultObj.putIfAbsent("hasNext", hasNext);
		return DWServiceResultBuilder.build(true, resultObj);
	}

	@Override
	public Object getCount(DWQueryCondition queryCondition) throws Exception {
		this.initLogsMongoDB();
		// Counts with the same filter conversion as get, without paging.
		long resultCount = logsCollection.count(this.Condition2Bson(queryCondition));
		return DWServiceResultBuilder.build(true, resultCount);
	}

	@Override
	public Object delete(DWQueryCondition queryCondition) throws Exception {
		this.initLogsMongoDB();
		// Returns the number of removed documents; a condition with no items converts to an empty
		// filter, which removes every document in the collection.
		DeleteResult deleteResult = logsCollection.deleteMany(this.Condition2Bson(queryCondition));
		return DWServiceResultBuilder.build(true, deleteResult.getDeletedCount());
	}

	/**
	 * Same as post except that it also stores tracerId, uses the trace collection setup and writes
	 * through traceLogger.
	 */
	@Override
	public Object postTrace(String time, String level,String loggerName, String app, String source, String tracerId, Map<String, Object> message) throws Exception {
		this.initTracesMongoDB();
		Map<String, Object> logMap = new HashMap<>();
		if(time != null && !time.isEmpty()){
			logMap.putIfAbsent("time", time);
			logMap.putIfAbsent("time2", sdf.get().parse(time));
		}else{
			Date now = new Date();
			logMap.putIfAbsent("time", sdf.get().format(now));
			logMap.putIfAbsent("time2", now);
		}
		logMap.putIfAbsent("loggerName", loggerName);
		logMap.putIfAbsent("app", app);
		logMap.putIfAbsent("source", source);
		logMap.putIfAbsent("tracerId", tracerId);
		logMap.putIfAbsent("message", message);
		this.writeTraceLog(level, logMap);
		return DWServiceResultBuilder.build(true, null);
	}

	@Override
	public Object getTrace(DWPagableQueryInfo queryInfo) throws Exception {
		this.initTracesMongoDB();
		List<Map> result = new ArrayList<Map>();
		int pageSize = queryInfo.getPageSize();
		int pageNumber = queryInfo.getPageNumber();

		FindIterable<BasicDBObject> findResult = tracesCollection.find(this.Condition2Bson(queryInfo.getCondition())).projection(Projections.exclude("time2","_id")).limit(pageSize + 1).skip((pageNumber - 1) * pageSize).sort(this.Order2Bson(queryInfo.getOrderfields()));
		MongoCursor<BasicDBObject> cursor = findResult.iterator();
		while(cursor.hasNext()){
			BasicDBObject obj = cursor.next();
			result.add(obj.toMap());
		}
		boolean hasNext = result.size() == pageSize+1;
		if(hasNext){
			result.remove(pageSize);
		}
		Map<String, Object> resultObj = new HashMap<>();
		// Trace pages are returned under the same logs key that get uses.
		resultObj.putIfAbsent("logs", result);
		resultObj.putIfAbsent("hasNext", hasNext);
		return DWServiceResultBuilder.build(true, resultObj);
	}

	@Override
	public Object getTraceCount(DWQueryCondition queryCondition) throws Exception {
		this.initTracesMongoDB();
		long resultCount = tracesCollection.count(this.Condition2Bson(queryCondition));
		return DWServiceResultBuilder.build(true, resultCount);
	}

	@Override
	public Object deleteTrace(DWQueryCondition queryCondition) throws Exception {
		this.initTracesMongoDB();
		DeleteResult deleteResult = tracesCollection.deleteMany(this.Condition2Bson(queryCondition));
		return DWServiceResultBuilder.build(true, deleteResult.getDeletedCount());
	}

	/**
	 * Matches level case-insensitively against five names: a null level throws
	 * NullPointerException from toUpperCase, and any other name throws IllegalArgumentException
	 * carrying message msg007 from the messages bundle.
	 */
	private void writeLog(Log logger, String level,  Map<String, Object> logMap) throws IllegalArgumentException{
		String capitalLevel = level.toUpperCase();
		switch (capitalLevel) {
		case "DEBUG":
			logger.debug(logMap);
			break;
		case "INFO":
			logger.info(logMap);
			break;
		case "WARN":
			logger.warn(logMap);
			break;
		case "ERROR":
			logger.error(logMap);
			break;
		case "FATAL":
			logger.fatal(logMap);
			break;

		default:
			String errorMsg = DWResourceBundle.getString("messages", "msg007", level);
			throw new IllegalArgumentException(errorMsg);
		}
	}

	/**
	 * Entries are written only through these two loggers; the collections below are used only to
	 * read, count and delete.
	 */
	private Log logLogger = LogFactory.getLog("com.drarenor.dwsys.service.impl.LogLogger");
	private Log traceLogger = LogFactory.getLog("com.drarenor.dwsys.service.impl.TraceLogger");
	/**
	 * Set together by initLogsMongoDB; a non-null logsMongoDatabase marks the set as ready.
	 */
	private MongoClient logsMongoClient;
	private MongoDatabase logsMongoDatabase;
	private MongoCollection<BasicDBObject> logsCollection;
	/**
	 * Set together by initTracesMongoDB, with tracesMongoDatabase as the ready marker.
	 */
	private MongoClient tracesMongoClient;
	private MongoDatabase tracesMongoDatabase;
	private MongoCollection<BasicDBObject> tracesCollection;

	private void writeLogLog(String level, Map<String, Object> logMap) throws IllegalArgumentException{
		this.writeLog(logLogger, level, logMap);
	}

	private void writeTraceLog(String level, Map<String, Object> logMap) throws IllegalArgumentException{
		this.writeLog(traceLogger, level, logMap);
	}

	// connection settings are read reflectively from the configured MongoDB appender
	private synchronized void initLogsMongoDB() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException{
		if(logsMongoDatabase == null){
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration config = ctx.getConfiguration();
			Appender mongoAppender = config.getAppender("logServiceLogAppender");

			// The appender class is loaded by name and its getters are called reflectively, so
			// this code has no compile-time dependency on that class; a missing class or getter
			// surfaces as the declared reflection exceptions.
			Class<?> clazz = Class.forName("com.drarenor.app.log.DwMongoDBAppender");
			Method getConnMethod = clazz.getMethod("getConnectionUrl");
			Method getDBNameMethod = clazz.getMethod("getDatabaseName");
			Method getColNameMethod = clazz.getMethod("getCollectionName");
			String connectionUrl = (String) getConnMethod.invoke(mongoAppender);
			String dbName = (String) getDBNameMethod.invoke(mongoAppender);
			String colName = (String) getColNameMethod.invoke(mongoAppender);

			MongoClientURI connectionString = new MongoClientURI(connectionUrl);
			this.logsMongoClient = new MongoClient(connectionString);
			this.logsMongoDatabase = logsMongoClient.getDatabase(dbName);
			this.logsCollection = logsMongoDatabase.getCollection(colName, BasicDBObject.class);
			// Runs once, right after the collection is first obtained.
			this.initLogIndex();
		}
	}

	// creates the indexes only when the collection has no more than the default _id index
	private void initLogIndex(){
		int indexCount = 0;
		MongoCursor cursor = this.logsCollection.listIndexes().iterator();
		while(cursor.hasNext()){
			Document index = (Document) cursor.next();
			indexCount++;
		}
		// A collection that already has any second index, whatever it is, is left as it is.
		if(indexCount <= 1){
			Map<String, Object> indexMap1 = new HashMap<>();
			indexMap1.putIfAbsent("app", 1);
			indexMap1.putIfAbsent("time", -1);
			this.logsCollection.createIndex(new Document(indexMap1));
		}
	}

	/**
	 * Same lazy setup as initLogsMongoDB, but reads the logServiceTraceAppender appender; both
	 * methods lock the same instance, so the two setups never run at once.
	 */
	private synchronized void initTracesMongoDB() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException{
		if(tracesMongoDatabase == null){
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration config = ctx.getConfiguration();
			Appender mongoAppender = config.getAppender("logServiceTraceAppender");

			Class<?> clazz = Class.forName("com.drarenor.app.log.DwMongoDBAppender");
			Method getConnMethod = clazz.getMethod("getConnectionUrl");
			Method getDBNameMethod = clazz.getMethod("getDatabaseName");
			Method getColNameMethod = clazz.getMethod("getCollectionName");
			String connectionUrl = (String) getConnMethod.invoke(mongoAppender);
			String dbName = (String) getDBNameMethod.invoke(mongoAppender);
			String colName = (String) getColNameMethod.invoke(mongoAppender);

			MongoClientURI connectionString = new MongoClientURI(connectionUrl);
			this.tracesMongoClient = new MongoClient(connectionString);
			this.tracesMongoDatabase = tracesMongoClient.getDatabase(dbName);
			this.tracesCollection = tracesMongoDatabase.getCollection(colName, BasicDBObject.class);
			this.initTraceIndex();
		}
	}

	/**
	 * Besides the app/time index, traces get a single-field index on tracerId.
	 */
	private void initTraceIndex(){
		int indexCount = 0;
		MongoCursor cursor = this.tracesCollection.listIndexes().iterator();
		while(cursor.hasNext()){
			Document index = (Document) cursor.next();
			indexCount++;
		}
		// Both indexes are created only in this case, so a collection that already has just one of
		// them never gets the other.
		if(indexCount <= 1){
			Map<String, Object> indexMap1 = new HashMap<>();
			indexMap1.putIfAbsent("app", 1);
			indexMap1.putIfAbsent("time", -1);
			this.tracesCollection.createIndex(new Document(indexMap1));
			Map<String, Object> indexMap2 = new HashMap<>();
			indexMap2.putIfAbsent("tracerId", 1);
			this.tracesCollection.createIndex(new Document(indexMap2));
		}
	}

	/**
	 * Dispatches on the runtime type and recurses through Condition2Bson for nested groups; any
	 * other subtype throws IllegalArgumentException naming its class, and a null element throws
	 * NullPointerException at getClass.
	 */
	private Bson Element2Bson(DWQueryElement element){
		if(element instanceof DWQueryCondition){
			return this.Condition2Bson((DWQueryCondition) element);
		}else if(element instanceof DWQueryField){
			return this.Field2Bson((DWQueryField) element);
		}
		throw new IllegalArgumentException(element.getClass().toString());
	}

	/**
	 * A null operator is treated as Equals. Single-value operators use getFirstValue, while In,
	 * NotIn and Between use the values array.
	 */
	private Bson Field2Bson(DWQueryField field){
		Object[] values = field.getValues();
		Object firstValue = field.getFirstValue();
		String fieldName = field.getName();
		DWQueryValueOperator operator = field.getOperator();
		if(operator == null){
			operator = DWQueryValueOperator.Equals;
		}
		switch (operator) {
		// Each pair of spellings maps to the same filter.
		case Equals:
		case EQUAL:
			return Filters.eq(fieldName, firstValue);
		case NotEquals:
			return Filters.ne(fieldName, firstValue);
		case In:
		case IN:
			return Filters.in(fieldName, values);
		case NotIn:
		case NOTIN:
			return Filters.nin(fieldName, values);
		case LessThan:
			return Filters.lt(fieldName, firstValue);
		case GreaterThan:
			return Filters.gt(fieldName, firstValue);
		case LessThanOrEqualTo:
			return Filters.lte(fieldName, firstValue);
		case GreaterThanOrEqualTo:
			return Filters.gte(fieldName, firstValue);
		// Like compiles the value as a case-insensitive regular expression, so it matches anywhere
		// in the field unless anchored, and characters such as . or * keep their regex meaning;
		// for example, err matches ERROR.
		case Like:
		case LIKE:
			Pattern queryPattern = Pattern.compile(firstValue.toString(), Pattern.CASE_INSENSITIVE);
			return Filters.eq(fieldName, queryPattern);
		case Between:
		case BETWEEN:
			// Bounds are inclusive: values 10 and 20 yield field >= 10 and field <= 20, and fewer
			// than two values throws ArrayIndexOutOfBoundsException.
			return Filters.and(Filters.gte(fieldName, values[0]), Filters.lte(fieldName, values[1]));
		// Any operator constant without a case above throws IllegalArgumentException naming it.
		default:
			throw new IllegalArgumentException(operator.toString());
		}
	}

	/**
	 * With no items this returns an empty filter, which matches every document. Only AND joins
	 * with $and; any other operator, including null, joins with $or, so fields a=1 and b=2 under
	 * OR become {$or: [{a: 1}, {b: 2}]}. The items are converted again for the returned filter, so
	 * nested elements are converted twice.
	 */
	private Bson Condition2Bson(DWQueryCondition condition){
		DWQueryJoinOperator joinOperator = condition.getJoinOperator();
		List<Bson> subConditions = this.Element2Bsons(condition.getItems());
		if(subConditions.size() == 0) {
			return new BasicDBObject();
		}
		if(joinOperator == DWQueryJoinOperator.AND){
			return Filters.and(this.Element2Bsons(condition.getItems()));
		}else{
			return Filters.or(this.Element2Bsons(condition.getItems()));
		}
	}

	private List<Bson> Element2Bsons(List<DWQueryElement> elements){
		List<Bson> result = new ArrayList<>();
		for(DWQueryElement element : elements){
			Bson bson = this.Element2Bson(element);
			result.add(bson);
		}
		return result;
	}

	/**
	 * DESC in any letter case sorts descending, and any other value, such as ASC or blank, sorts
	 * ascending. A null orderby string or a null list throws NullPointerException, and an empty
	 * list yields an empty sort document, leaving the server's natural order.
	 */
	private Bson Order2Bson(List<DWQueryOrderby> orderfields){
		List<Bson> orderBsons = new ArrayList<>();
		for(DWQueryOrderby orderBy : orderfields){
			switch (orderBy.getOrderby().toUpperCase()) {
			case "DESC":
				orderBsons.add(Sorts.descending(orderBy.getName()));
				break;

			default:
				orderBsons.add(Sorts.ascending(orderBy.getName()));
				break;
			}
		}
		return Sorts.orderBy(orderBsons);
	}
}
