/*
 * Log4j appender plugin that writes each log event as one MongoDB document. The document holds the
 * event's map data when the message is a MapMessage or its first parameter is a Map; otherwise it
 * holds a single message field. The level is added last. The client and collection are opened
 * lazily on the first append under the instance lock, and stop closes the client if one was
 * opened.
 */
package com.drarenor.app.log;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.message.MapMessage;
import org.apache.logging.log4j.message.Message;
import org.bson.Document;

/**
 * 将日志事件的 Map 连同等级 (level) 存为 MongoDB 的一笔文件; 首次写入时才连线
 */
@Plugin(name = "DwMongoDB", category = Core.CATEGORY_NAME, elementType = Appender.ELEMENT_TYPE, printObject = true)
public class DwMongoDBAppender extends AbstractAppender {

	private final String connectionUrl;

	private final String databaseName;

	private final String collectionName;

	/**
	 * Null until the first append opens it.
	 */
	private MongoClient client;

	private MongoCollection<Document> collection;

	protected DwMongoDBAppender(String name, Filter filter, String connectionUrl, String databaseName, String collectionName) {
		// Passes no layout and sets ignoreExceptions to false, so the appender does not suppress
		// exceptions from append.
		super(name, filter, null, false, Property.EMPTY_ARRAY);
		this.connectionUrl = connectionUrl;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	/**
	 * Log4j calls this with the DwMongoDB element's name, connectionUrl, databaseName and
	 * collectionName attributes and an optional Filter child. Missing attributes arrive as null.
	 */
	@PluginFactory
	public static DwMongoDBAppender createAppender(@PluginAttribute("name") String name, @PluginAttribute("connectionUrl") String connectionUrl,
			@PluginAttribute("databaseName") String databaseName, @PluginAttribute("collectionName") String collectionName,
			@PluginElement("Filter") Filter filter) {
		return new DwMongoDBAppender(name, filter, connectionUrl, databaseName, collectionName);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void append(LogEvent event) {
		Message message = event.getMessage();
		Object[] parameters = message.getParameters();
		// For example, logger.info("x {}", map) stores the map's entries, a MapMessage stores its
		// data, and logger.info("x") stores {message: "x"}.
		Object data = message instanceof MapMessage ? ((MapMessage<?, ?>) message).getData() : parameters != null && parameters.length > 0 ? parameters[0] : null;
		Document document = data instanceof Map ? new Document((Map<String, Object>) data) : new Document("message", message.getFormattedMessage());
		// Set after the document is built, so it replaces any level entry that came from the map
		// data.
		document.put("level", event.getLevel().name());
		getCollection().insertOne(document);
	}

	/**
	 * Synchronized so that concurrent first appends open only one client. Later calls just return
	 * the cached collection.
	 */
	private synchronized MongoCollection<Document> getCollection() {
		if (collection == null) {
			client = new MongoClient(new MongoClientURI(connectionUrl));
			collection = client.getDatabase(databaseName).getCollection(collectionName);
		}
		return collection;
	}

	@Override
	public synchronized boolean stop(long timeout, TimeUnit timeUnit) {
		if (client != null) {
			client.close();
		}
		return super.stop(timeout, timeUnit);
	}

	public String getConnectionUrl() {
		return connectionUrl;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}
}
