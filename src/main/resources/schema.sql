-- funcpub schema and seed data (MariaDB). Loaded by scripts/db.sh into a new database.

CREATE TABLE sys_sequence (
  seqname VARCHAR(64) PRIMARY KEY,
  seqvalue BIGINT NOT NULL
);

CREATE TABLE pcmc_corp (
  corpcode VARCHAR(20) PRIMARY KEY,
  corpname VARCHAR(100),
  disable CHAR(1) DEFAULT '0',
  corp_indexlogo LONGBLOB
);

CREATE TABLE sys_pub_para (
  paracode VARCHAR(64) PRIMARY KEY,
  paraname VARCHAR(200),
  paravalue VARCHAR(500),
  valuetype VARCHAR(10),
  remark VARCHAR(500)
);

-- dictionaries: subsystem, type, key, name
CREATE TABLE knp_para (
  subscd VARCHAR(20) NOT NULL,
  paratp VARCHAR(40) NOT NULL,
  paracd VARCHAR(40) NOT NULL,
  parana VARCHAR(200),
  paraam VARCHAR(500),
  sortno INT DEFAULT 0,
  PRIMARY KEY (subscd, paratp, paracd)
);

CREATE TABLE pcmc_dept (
  deptid BIGINT PRIMARY KEY,
  corpcode VARCHAR(20),
  deptcode VARCHAR(40),
  deptname VARCHAR(200),
  pdeptid BIGINT,
  levelp VARCHAR(10),
  linkman VARCHAR(100),
  phone VARCHAR(40),
  remark VARCHAR(500),
  brsmna VARCHAR(100),
  flag VARCHAR(10),
  orgtype VARCHAR(10),
  orgseq VARCHAR(20),
  disable CHAR(1) DEFAULT '0',
  areano VARCHAR(20),
  orgcode VARCHAR(40)
);

CREATE TABLE pcmc_user (
  userid BIGINT PRIMARY KEY,
  usercode VARCHAR(40) NOT NULL,
  username VARCHAR(100),
  userpwd VARCHAR(64),
  corpcode VARCHAR(20),
  deptid BIGINT,
  phone VARCHAR(40),
  email VARCHAR(100),
  pagesize BIGINT,
  menutype VARCHAR(10),
  disable CHAR(1) DEFAULT '0',
  frozen CHAR(1) DEFAULT '0',
  remark VARCHAR(500),
  skinname VARCHAR(40),
  defaultrole BIGINT,
  i18ncode VARCHAR(10),
  lastuppsdate DATETIME,
  UNIQUE KEY uk_user (corpcode, usercode)
);

CREATE TABLE pcmc_user_role (
  userid BIGINT NOT NULL,
  roleid BIGINT NOT NULL,
  PRIMARY KEY (userid, roleid)
);

CREATE TABLE pcmc_user_login (
  lognid INT AUTO_INCREMENT PRIMARY KEY,
  userid BIGINT,
  lognip VARCHAR(40),
  logntp CHAR(1),
  logndt DATETIME,
  lognst CHAR(1),
  erorno INT,
  ulokid BIGINT,
  uloktm DATETIME
);

CREATE TABLE pcmc_user_password_h (
  id INT AUTO_INCREMENT PRIMARY KEY,
  corpcode VARCHAR(20),
  usercode VARCHAR(40),
  userpwd VARCHAR(64),
  startdate DATETIME,
  enddate DATETIME
);

-- seed data
INSERT INTO pcmc_corp (corpcode, corpname, disable) VALUES ('0000', '默认法人', '0');

INSERT INTO sys_pub_para (paracode, paraname, paravalue, valuetype, remark) VALUES
  ('limitedDays', '密码有效期(天)', '90', 'S', '-1 不检查'),
  ('allowSamePwd', '新密码不能与最近几次密码相同', '3', 'S', '0 不检查'),
  ('loginPasswordEncryptType', '登录密码加密方式', '', 'S', '空为md5加用户代码'),
  ('isloginverify', '启用登录锁定', '1', 'S', '0 不启用'),
  ('loginchance', '锁定前允许的错误密码次数', '3', 'S', NULL),
  ('autounlock', '自动解锁时间(秒)', '1800', 'S', '-1 不自动解锁');

INSERT INTO knp_para (subscd, paratp, paracd, parana, sortno) VALUES
  ('pcmc', 'skintype', 'default', '默认', 1),
  ('pcmc', 'skintype', 'blue', '蓝色', 2),
  ('pcmc', 'skintype', 'green', '绿色', 3);

INSERT INTO pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp, disable, areano, orgcode) VALUES
  (1, '0000', '0001', '总行', -1, '1', '0', '110000', '0001');

-- admin / admin123 and user01 / user123 (stored as md5(usercode + md5(password)))
INSERT INTO pcmc_user (userid, usercode, username, userpwd, corpcode, deptid, disable, frozen, skinname, defaultrole, lastuppsdate) VALUES
  (1, 'admin', '系统管理员', '4d1ff0386c1933bcb68ad517a6573d1e', '0000', 1, '0', '0', 'default', NULL, NOW()),
  (2, 'user01', '普通用户', 'c01de49d22e92e5e87949f37568f7a7a', '0000', 1, '0', '0', 'default', NULL, NOW());

-- files received from the client (jraf BimisFile)
CREATE TABLE sys_file (
  fileid BIGINT PRIMARY KEY,
  filename VARCHAR(200),
  fileext VARCHAR(20),
  filedata LONGBLOB
);

-- corp
-- corp initialisation: the functions (one table each) copied from a copy corp to a new corp
CREATE TABLE IF NOT EXISTS sys_init_function (
  functionid BIGINT PRIMARY KEY,
  functionname VARCHAR(100),
  functiontable VARCHAR(64),
  sequencefield VARCHAR(64),
  corporationfield VARCHAR(64),
  reftables VARCHAR(500),
  refcolumns VARCHAR(500),
  classname VARCHAR(200),
  executionsysname VARCHAR(40),
  executionoprid VARCHAR(100),
  executionactions VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS sys_init_log (
  logid BIGINT PRIMARY KEY,
  functionid BIGINT,
  corpcode VARCHAR(20),
  executionstatus VARCHAR(10),
  executionip VARCHAR(40),
  executionusercode VARCHAR(40),
  executiontime DATETIME
);

-- old and new keys of the rows copied by a corp initialisation
CREATE TABLE IF NOT EXISTS sys_temp_sequence (
  temptable VARCHAR(64) NOT NULL,
  tempoldid BIGINT NOT NULL,
  tempnewid BIGINT,
  PRIMARY KEY (temptable, tempoldid)
);

INSERT IGNORE INTO sys_init_function (functionid, functionname, functiontable, sequencefield, corporationfield, reftables, refcolumns, classname) VALUES
  (1, '机构', 'pcmc_dept', 'deptid', 'corpcode', 'pcmc_dept,pcmc_user', 'pdeptid,deptid', NULL),
  (2, '用户', 'pcmc_user', 'userid', 'corpcode', NULL, NULL, NULL);

-- statements that differ by database type: 1 database backup command, 2 the tables of the database
-- (backup), 3 partition clearing, 6 partition backup; $paraN$ and savePath are filled by the caller
CREATE TABLE IF NOT EXISTS sys_pub_diffsql (
  functype VARCHAR(10) NOT NULL,
  dbtype VARCHAR(20) NOT NULL,
  exesql VARCHAR(2000),
  paraname VARCHAR(500),
  paravalue VARCHAR(2000),
  remark VARCHAR(500),
  PRIMARY KEY (functype, dbtype)
);
-- the code names these two tables in capitals (the server distinguishes the case of table names)
CREATE VIEW IF NOT EXISTS SYS_PUB_DIFFSQL AS SELECT * FROM sys_pub_diffsql;
CREATE VIEW IF NOT EXISTS PCMC_USER AS SELECT userid, usercode, userpwd FROM pcmc_user;

INSERT IGNORE INTO sys_pub_diffsql (functype, dbtype, exesql, paraname, paravalue, remark) VALUES
  ('1', 'mysql', 'mysqldump -h $para0$ -u $para1$ -p$para2$ --result-file=savePath/$para3$.sql $para3$', 'host,user,password,database', '127.0.0.1,funcpub,,funcpub', '数据库备份'),
  ('2', 'mysql', 'select table_name as tablename, table_comment as tableinfo from information_schema.tables where table_schema = database() order by table_name', '', '', '数据库的表');

-- tables whose rows are backed up to files (bakflag 1: in the batch backup)
CREATE TABLE IF NOT EXISTS ca_ctl_data_bak (
  tablename VARCHAR(64) PRIMARY KEY,
  tableinfo VARCHAR(200),
  bakcond VARCHAR(500),
  bakflag CHAR(1)
);

-- tables whose rows are cleared: cleartype 1 deletes the rows of a date (datekey) and area, other
-- types drop a partition; keepday -1 takes the parameter dtKeepDays; status 1 in use
CREATE TABLE IF NOT EXISTS ca_ctl_data_clear (
  tablename VARCHAR(64) PRIMARY KEY,
  tableinfo VARCHAR(200),
  cleartype CHAR(1),
  datekey VARCHAR(64),
  keepday VARCHAR(10),
  status CHAR(1)
);

INSERT IGNORE INTO sys_pub_para (paracode, paraname, paravalue, valuetype, remark) VALUES
  ('backSavePath', '表备份文件的目录', '/tmp', 'S', NULL),
  ('Separator', '表备份文件的字段分隔符', ',', 'S', NULL),
  ('dtKeepDays', '数据清理保留天数', '30', 'S', NULL);

-- the program log of PubSimpleUtil
CREATE TABLE IF NOT EXISTS pub_simple_log (
  id INT AUTO_INCREMENT PRIMARY KEY,
  datadate VARCHAR(10),
  programname VARCHAR(100),
  loglevel VARCHAR(2),
  logcode VARCHAR(40),
  logdetail VARCHAR(2000),
  logtime DATETIME
);

-- the examples
CREATE TABLE IF NOT EXISTS pub_pdf_temp (
  tempid VARCHAR(40) PRIMARY KEY,
  tempname VARCHAR(200),
  temppath VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS pub_datasrc_funmap (
  funcid VARCHAR(40) PRIMARY KEY,
  funccode VARCHAR(40),
  funcname VARCHAR(100),
  funcaddres VARCHAR(200),
  func_datasrc VARCHAR(100),
  remark VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS pcmc_menu (menuid BIGINT PRIMARY KEY);
ALTER TABLE pcmc_menu ADD COLUMN IF NOT EXISTS subsysid BIGINT;
ALTER TABLE pcmc_menu ADD COLUMN IF NOT EXISTS menuname VARCHAR(100);
ALTER TABLE pcmc_menu ADD COLUMN IF NOT EXISTS levelp VARCHAR(10);
ALTER TABLE pcmc_menu ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);
-- excel
ALTER TABLE pcmc_dept ADD COLUMN IF NOT EXISTS orgbusssize VARCHAR(20);
ALTER TABLE pcmc_dept ADD COLUMN IF NOT EXISTS orgnaturetype VARCHAR(20);
ALTER TABLE pcmc_dept ADD COLUMN IF NOT EXISTS orgbusstype VARCHAR(20);
CREATE TABLE IF NOT EXISTS pcmc_dept_h (id INT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS deptcode VARCHAR(40);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS deptname VARCHAR(200);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS pdeptid BIGINT;
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS levelp VARCHAR(10);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS disable CHAR(1);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS startdate DATE;
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS enddate DATE;
CREATE TABLE IF NOT EXISTS pcmc_user_h (id INT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS usercode VARCHAR(40);
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS username VARCHAR(100);
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS deptid BIGINT;
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS disable CHAR(1);
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS startdate DATE;
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS enddate DATE;
CREATE TABLE IF NOT EXISTS pcmc_user_dept (id INT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE pcmc_user_dept ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);
ALTER TABLE pcmc_user_dept ADD COLUMN IF NOT EXISTS usercode VARCHAR(40);
ALTER TABLE pcmc_user_dept ADD COLUMN IF NOT EXISTS deptcode VARCHAR(40);
ALTER TABLE pcmc_user_dept ADD COLUMN IF NOT EXISTS startdate DATE;
ALTER TABLE pcmc_user_dept ADD COLUMN IF NOT EXISTS enddate DATE;
