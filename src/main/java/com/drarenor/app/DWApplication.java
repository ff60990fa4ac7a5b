/*
 * Starts the application once per JVM. It reads application.properties, points an H2 data source
 * at jdbc.url and creates the schema when it is missing. It then builds a Spring context holding
 * the shared QueryRunner, the DAO, the token services and every DWService class found under
 * com.drarenor.dwsys, and registers those services in DWContainerContext by interface name.
 * Finally it starts the scheduler and opens the HTTP server on server.port. The schema exists
 * before any bean is built, and the context is refreshed and published before the metadata loaders
 * are constructed.
 */
package com.drarenor.app;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.metadata.loader.DWRdbMetadataLoader;
import com.drarenor.app.metadata.loader.DWUIMetadataLoader;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.module.utils.DWResourceUtils;
import com.drarenor.app.schedule.context.DWScheduleContext;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRestfulHandler;
import com.drarenor.gateway.token.TokenService;
import com.drarenor.iam.UserTokenService;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.io.IOUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * 程序入口: 读取设定, 建立数据库, Spring 与服务容器, 启动排程与 HTTP 服务
 */
public class DWApplication {

	/**
	 * Module key under which every scanned service is registered in DWContainerContext.
	 */
	public static final String MODULE = "DWSys";

	/**
	 * Doubles as the started flag; it is assigned only near the end of start, so a start that
	 * fails earlier can be retried.
	 */
	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		start();
	}

	public static synchronized void start() throws Exception {
		// Together with synchronized, a second call returns here without building a second context
		// or server.
		if (server != null) {
			return;
		}
		Properties settings = DWResourceUtils.getProperties("application.properties");
		// System.setProperty throws NullPointerException for a null value, so appName must be
		// present in the file.
		System.setProperty("appName", settings.getProperty("appName"));

		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(settings.getProperty("jdbc.url"));
		initSchema(dataSource);

		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		QueryRunner queryRunner = new QueryRunner(dataSource);
		// The supplier hands back the one QueryRunner, so the bean and the DAO share the same data
		// source.
		context.registerBean("dw-queryRunner", QueryRunner.class, () -> queryRunner);
		context.registerBean("dw-dao", DWDao.class, () -> new DWDao(queryRunner));
		context.registerBean(UserTokenService.class);
		context.registerBean(TokenService.class);
		// Passing false turns off the default component filters, so only classes assignable to
		// DWService are picked up, whatever their annotations.
		ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context, false);
		scanner.addIncludeFilter(new AssignableTypeFilter(DWService.class));
		scanner.scan("com.drarenor.dwsys");
		// Refresh instantiates the singletons, so scanned services exist before they are
		// registered below.
		context.refresh();
		SpringContextUtils.setApplicationContext(context);

		new DWRdbMetadataLoader();
		new DWUIMetadataLoader();

		// getInterfaces returns only the directly implemented interfaces. Each one that is a
		// DWService type registers the same instance under its simple name. A later service with
		// the same interface name replaces an earlier one in the map.
		for (DWService service : context.getBeansOfType(DWService.class).values()) {
			for (Class<?> type : service.getClass().getInterfaces()) {
				if (DWService.class.isAssignableFrom(type)) {
					DWContainerContext.getInstance().register(MODULE, type.getSimpleName(), service);
				}
			}
		}
		DWScheduleContext.getInstance().start();

		// A missing port makes parseInt throw NumberFormatException. Backlog 0 means the system
		// default.
		server = HttpServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("server.port"))), 0);
		server.createContext(DWRestfulHandler.PATH, new DWRestfulHandler(context.getBean(TokenService.class)));
		// Each request runs on a pooled thread, and the pool grows with demand.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * 数据库尚无 dw_rdbms_fields 时执行 schema.sql
	 */
	private static void initSchema(JdbcDataSource dataSource) throws Exception {
		// One statement is reused for every script piece, and the table check runs on the same
		// connection.
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			try (ResultSet tables = connection.getMetaData().getTables(null, null, "dw_rdbms_fields", null)) {
				if (tables.next()) {
					return;
				}
			}
			try (InputStream script = DWApplication.class.getClassLoader().getResourceAsStream("schema.sql")) {
				// Splits only where a semicolon is followed by optional whitespace and a newline,
				// so a semicolon inside a line stays in its statement. For example, "A;\nB;\n"
				// gives A and B, and the trailing empty piece is dropped by split.
				for (String sql : IOUtils.toString(script, StandardCharsets.UTF_8).split(";\\s*\\n")) {
					if (!sql.isBlank()) {
						statement.execute(sql);
					}
				}
			}
		}
	}
}
