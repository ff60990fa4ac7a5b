-- DWSys schema (MySQL dialect); statements end with ';' at the line end

-- table metadata read by DWRdbMetadataLoader
CREATE TABLE dw_rdbms_tables (
  table_name VARCHAR(64) NOT NULL,
  table_display_name VARCHAR(128),
  table_description VARCHAR(256),
  PRIMARY KEY (table_name)
);

CREATE TABLE dw_rdbms_fields (
  TABLE_NAME VARCHAR(64) NOT NULL,
  FIELD_NAME VARCHAR(64) NOT NULL,
  FIELD_TYPE VARCHAR(32) NOT NULL,
  IS_KEY CHAR(1) DEFAULT 'N',
  NULLABLE CHAR(1) DEFAULT 'Y',
  SIZE VARCHAR(10),
  SCALE VARCHAR(10),
  IS_VERSION CHAR(1) DEFAULT 'N',
  IS_AUTO_INCREMENT CHAR(1) DEFAULT 'N',
  PRIMARY KEY (TABLE_NAME, FIELD_NAME)
);

CREATE TABLE dw_rdbms_relations (
  PRIMARY_TABLE_NO VARCHAR(64) NOT NULL,
  REFERENCE_TABLE_NO VARCHAR(64) NOT NULL,
  PRIMARY_TABLE_PK VARCHAR(256) NOT NULL,
  REFERENCE_TABLE_PK VARCHAR(256) NOT NULL,
  PRIMARY KEY (PRIMARY_TABLE_NO, REFERENCE_TABLE_NO)
);

-- UI metadata read by DWUIMetadataLoader
CREATE TABLE dw_ui_metadata (
  operation_id VARCHAR(64) NOT NULL,
  table_name VARCHAR(64) NOT NULL,
  field_id VARCHAR(64) NOT NULL,
  length INT,
  nullable CHAR(1) DEFAULT 'Y',
  format VARCHAR(64),
  enum VARCHAR(512),
  resource VARCHAR(128),
  PRIMARY KEY (operation_id, table_name, field_id)
);

-- menus
CREATE TABLE dw_menu (
  id VARCHAR(64) NOT NULL,
  parent_id VARCHAR(64) DEFAULT '',
  sequence INT DEFAULT 0,
  type VARCHAR(32),
  code VARCHAR(64),
  icon_class VARCHAR(64),
  default_expand VARCHAR(8),
  url VARCHAR(512),
  open_mode VARCHAR(32),
  version INT DEFAULT 1,
  tenantsid BIGINT,
  PRIMARY KEY (id)
);

CREATE TABLE dw_menu_language (
  menu_id VARCHAR(64) NOT NULL,
  language VARCHAR(16) NOT NULL,
  name VARCHAR(128),
  tenantsid BIGINT,
  PRIMARY KEY (menu_id, language)
);

CREATE TABLE dw_menu_parameter (
  menu_id VARCHAR(64) NOT NULL,
  param_name VARCHAR(64) NOT NULL,
  param_value VARCHAR(512),
  PRIMARY KEY (menu_id, param_name)
);

-- select windows
CREATE TABLE dw_query_info (
  query_id VARCHAR(64) NOT NULL,
  query_type VARCHAR(32),
  sql_statement VARCHAR(4000),
  publish CHAR(1) DEFAULT 'N',
  owner VARCHAR(64),
  PRIMARY KEY (query_id)
);

-- application releases
CREATE TABLE dw_app_prod (
  app_code VARCHAR(64) NOT NULL,
  description VARCHAR(256),
  PRIMARY KEY (app_code)
);

CREATE TABLE dw_app_release (
  app_code VARCHAR(64) NOT NULL,
  version VARCHAR(32) NOT NULL,
  file_seq INT NOT NULL,
  file_id VARCHAR(128),
  published CHAR(1) DEFAULT 'N',
  PRIMARY KEY (app_code, version, file_seq)
);

CREATE TABLE dw_app_update (
  app_code VARCHAR(64) NOT NULL,
  version VARCHAR(32) NOT NULL,
  PRIMARY KEY (app_code, version)
);

-- check results posted by sites
CREATE TABLE site_status (
  id BIGINT NOT NULL AUTO_INCREMENT,
  site_id VARCHAR(64),
  timestamp DATETIME,
  status VARCHAR(32),
  detail VARCHAR(4000),
  PRIMARY KEY (id)
);

-- schedules and their runs
CREATE TABLE dw_schedule (
  schedule_id VARCHAR(64) NOT NULL,
  job VARCHAR(128),
  timing VARCHAR(256),
  parameters VARCHAR(4000),
  enable_status CHAR(1) DEFAULT 'Y',
  tenantsid BIGINT,
  PRIMARY KEY (schedule_id)
);

CREATE TABLE dw_schedule_record (
  record_id BIGINT NOT NULL AUTO_INCREMENT,
  schedule_id VARCHAR(64),
  execute_status VARCHAR(16),
  message VARCHAR(1024),
  message_detail VARCHAR(4000),
  start_time DATETIME,
  end_time DATETIME,
  tenantsid BIGINT,
  PRIMARY KEY (record_id)
);

-- rows describing the tables the DAO writes
INSERT INTO dw_rdbms_tables (table_name, table_display_name, table_description) VALUES
  ('dw_menu', 'Menu', 'Menu items'),
  ('dw_menu_language', 'Menu language', 'Menu names by language'),
  ('dw_menu_parameter', 'Menu parameter', 'Menu parameters'),
  ('dw_query_info', 'Query', 'Select window statements'),
  ('dw_app_prod', 'Application', 'Applications'),
  ('dw_app_release', 'Release', 'Release files of application versions'),
  ('site_status', 'Site status', 'Check results posted by sites');

INSERT INTO dw_rdbms_fields (TABLE_NAME, FIELD_NAME, FIELD_TYPE, IS_KEY, NULLABLE, SIZE, SCALE, IS_VERSION, IS_AUTO_INCREMENT) VALUES
  ('dw_menu', 'id', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_menu', 'parent_id', 'varchar', 'N', 'Y', '64', '0', 'N', 'N'),
  ('dw_menu', 'sequence', 'int', 'N', 'Y', '11', '0', 'N', 'N'),
  ('dw_menu', 'type', 'varchar', 'N', 'Y', '32', '0', 'N', 'N'),
  ('dw_menu', 'code', 'varchar', 'N', 'Y', '64', '0', 'N', 'N'),
  ('dw_menu', 'icon_class', 'varchar', 'N', 'Y', '64', '0', 'N', 'N'),
  ('dw_menu', 'default_expand', 'varchar', 'N', 'Y', '8', '0', 'N', 'N'),
  ('dw_menu', 'url', 'varchar', 'N', 'Y', '512', '0', 'N', 'N'),
  ('dw_menu', 'open_mode', 'varchar', 'N', 'Y', '32', '0', 'N', 'N'),
  ('dw_menu', 'version', 'int', 'N', 'N', '11', '0', 'Y', 'N'),
  ('dw_menu', 'tenantsid', 'bigint', 'N', 'Y', '20', '0', 'N', 'N'),
  ('dw_menu_language', 'menu_id', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_menu_language', 'language', 'varchar', 'Y', 'N', '16', '0', 'N', 'N'),
  ('dw_menu_language', 'name', 'varchar', 'N', 'Y', '128', '0', 'N', 'N'),
  ('dw_menu_language', 'tenantsid', 'bigint', 'N', 'Y', '20', '0', 'N', 'N'),
  ('dw_menu_parameter', 'menu_id', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_menu_parameter', 'param_name', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_menu_parameter', 'param_value', 'varchar', 'N', 'Y', '512', '0', 'N', 'N'),
  ('dw_query_info', 'query_id', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_query_info', 'query_type', 'varchar', 'N', 'Y', '32', '0', 'N', 'N'),
  ('dw_query_info', 'sql_statement', 'varchar', 'N', 'Y', '4000', '0', 'N', 'N'),
  ('dw_query_info', 'publish', 'char', 'N', 'Y', '1', '0', 'N', 'N'),
  ('dw_query_info', 'owner', 'varchar', 'N', 'Y', '64', '0', 'N', 'N'),
  ('dw_app_prod', 'app_code', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_app_prod', 'description', 'varchar', 'N', 'Y', '256', '0', 'N', 'N'),
  ('dw_app_release', 'app_code', 'varchar', 'Y', 'N', '64', '0', 'N', 'N'),
  ('dw_app_release', 'version', 'varchar', 'Y', 'N', '32', '0', 'N', 'N'),
  ('dw_app_release', 'file_seq', 'int', 'Y', 'N', '11', '0', 'N', 'N'),
  ('dw_app_release', 'file_id', 'varchar', 'N', 'Y', '128', '0', 'N', 'N'),
  ('dw_app_release', 'published', 'char', 'N', 'Y', '1', '0', 'N', 'N'),
  ('site_status', 'id', 'bigint', 'Y', 'N', '20', '0', 'N', 'Y'),
  ('site_status', 'site_id', 'varchar', 'N', 'Y', '64', '0', 'N', 'N'),
  ('site_status', 'timestamp', 'datetime', 'N', 'Y', '0', '0', 'N', 'N'),
  ('site_status', 'status', 'varchar', 'N', 'Y', '32', '0', 'N', 'N'),
  ('site_status', 'detail', 'varchar', 'N', 'Y', '4000', '0', 'N', 'N');

INSERT INTO dw_rdbms_relations (PRIMARY_TABLE_NO, REFERENCE_TABLE_NO, PRIMARY_TABLE_PK, REFERENCE_TABLE_PK) VALUES
  ('dw_menu', 'dw_menu_language', 'id', 'menu_id'),
  ('dw_menu', 'dw_menu_parameter', 'id', 'menu_id');

-- UI metadata of the menu maintenance program
INSERT INTO dw_ui_metadata (operation_id, table_name, field_id, length, nullable, format, enum, resource) VALUES
  ('DWSYS_MENU', 'dw_menu', 'code', 64, 'N', NULL, NULL, 'dw_menu'),
  ('DWSYS_MENU', 'dw_menu', 'open_mode', 32, 'Y', NULL, '{"_self":"current window","_blank":"new window"}', 'dw_menu'),
  ('DWSYS_MENU', 'dw_menu', 'sequence', 11, 'Y', '#0', NULL, 'dw_menu'),
  ('DWSYS_MENU', 'dw_menu_language', 'name', 128, 'N', NULL, NULL, 'dw_menu');

-- user function permissions forwarded by IAM
CREATE TABLE dw_function_permission (
  tenant_id VARCHAR(64) NOT NULL,
  user_id VARCHAR(64) NOT NULL,
  app_id VARCHAR(64) NOT NULL,
  code VARCHAR(64) NOT NULL,
  name VARCHAR(128),
  locale VARCHAR(16)
);
