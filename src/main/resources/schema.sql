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
  corpcode VARCHAR(20),
  paradt DATE,
  parach VARCHAR(200),
  parbch VARCHAR(200),
  parcch VARCHAR(200),
  pardch VARCHAR(200),
  parech VARCHAR(200),
  disable CHAR(1) DEFAULT '0',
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
  orgseq VARCHAR(500),
  disable CHAR(1) DEFAULT '0',
  areano VARCHAR(20),
  orgcode VARCHAR(40),
  org_code VARCHAR(40) AS (orgcode) VIRTUAL INVISIBLE, -- the name PrivaDataPluginService's organization filter reads
  startdate DATE,
  enddate DATE,
  orgbusssize VARCHAR(20),
  orgnaturetype VARCHAR(20),
  orgbusstype VARCHAR(20)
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
  userroleid BIGINT,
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
  ('autounlock', '自动解锁时间(秒)', '1800', 'S', '-1 不自动解锁'),
  ('logType', '操作日志记录方式', 'db', 'S', 'db 数据库, file 文件');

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

-- role
-- priv
CREATE TABLE IF NOT EXISTS pcmc_subsys (
  subsysid BIGINT PRIMARY KEY,
  shortname VARCHAR(40),
  enname VARCHAR(100),
  cnname VARCHAR(100),
  imgurl VARCHAR(200),
  linkurl VARCHAR(200),
  pubinfourl VARCHAR(200),
  orderidx BIGINT,
  issystem CHAR(1)
);

CREATE TABLE IF NOT EXISTS pcmc_role (
  roleid BIGINT PRIMARY KEY,
  rolename VARCHAR(100),
  subsysid BIGINT,
  deptid BIGINT,
  remark VARCHAR(500),
  roletp VARCHAR(10),
  corpcode VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS pcmc_menu (
  menuid BIGINT PRIMARY KEY,
  corpcode VARCHAR(20),
  subsysid BIGINT,
  pmenuid BIGINT,
  levelp INT,
  menuname VARCHAR(200),
  imgurl VARCHAR(200),
  linkurl VARCHAR(500),
  isinternet CHAR(1),
  remark VARCHAR(500),
  sortno INT,
  isleaf CHAR(1),
  menuseq VARCHAR(500),
  displaytype VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS pcmc_role_menu (
  rolemenuid BIGINT PRIMARY KEY,
  roleid BIGINT,
  menuid BIGINT,
  permis VARCHAR(200),
  corpcode VARCHAR(20)
);

-- a user's favourite (common) menus
CREATE TABLE IF NOT EXISTS pcmc_common_menu (
  usercode VARCHAR(40) NOT NULL,
  menuid BIGINT NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  PRIMARY KEY (corpcode, usercode, menuid)
);

-- menu visits (sequence sys_menu_log)
CREATE TABLE IF NOT EXISTS sys_menu_log (
  id BIGINT PRIMARY KEY,
  corpcode VARCHAR(20),
  usercode VARCHAR(40),
  menuid BIGINT,
  menuname VARCHAR(200),
  url VARCHAR(500),
  ip VARCHAR(40),
  visittime DATETIME
);

-- home page functions and their places per role (read by the home page)
CREATE TABLE IF NOT EXISTS ap_hmp_function_register (
  functionid BIGINT PRIMARY KEY,
  functionname VARCHAR(200),
  functionurl VARCHAR(500),
  functionparams VARCHAR(500),
  corpcode VARCHAR(20),
  `describe` VARCHAR(500)
);
CREATE TABLE IF NOT EXISTS ap_hmp_role_config (
  id BIGINT PRIMARY KEY,
  roleid BIGINT,
  functionid BIGINT,
  cellcoordinate VARCHAR(20),
  height VARCHAR(20),
  widthrate VARCHAR(20),
  corpcode VARCHAR(20),
  userid BIGINT,
  createdt DATETIME
);
CREATE TABLE IF NOT EXISTS ap_hmp_role_tab (
  id BIGINT PRIMARY KEY,
  roleid BIGINT,
  functionid BIGINT,
  sortnum INT,
  corpcode VARCHAR(20),
  userid BIGINT,
  createdt DATETIME
);

-- privileges granted to roles (pcmc-sysconfig.xml: role, dept)
CREATE TABLE IF NOT EXISTS sys_role_priv (
  privcd VARCHAR(100) NOT NULL,
  roleid BIGINT NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  subsys_code VARCHAR(20) NOT NULL,
  priv_type VARCHAR(40) NOT NULL,
  PRIMARY KEY (corpcode, subsys_code, priv_type, roleid, privcd)
);

INSERT IGNORE INTO pcmc_subsys (subsysid, shortname, enname, cnname, orderidx, issystem) VALUES
  (1, 'pcmc', 'pcmc', '公共管理', 1, '1');
INSERT IGNORE INTO pcmc_role (roleid, rolename, subsysid, deptid, remark, roletp, corpcode) VALUES
  (1, '系统管理员', 1, 1, '系统管理员角色', '1', '0000'),
  (2, '普通用户', 1, 1, NULL, '0', '0000');
INSERT IGNORE INTO pcmc_user_role (userid, roleid, userroleid) VALUES (1, 1, 1), (2, 2, 2);
INSERT IGNORE INTO sys_role_priv (privcd, roleid, corpcode, subsys_code, priv_type) VALUES
  ('2', 2, '0000', 'pcmc', 'role'), ('0001', 2, '0000', 'pcmc', 'dept');
INSERT IGNORE INTO pcmc_menu (menuid, corpcode, subsysid, pmenuid, levelp, menuname, linkurl, sortno, isleaf, menuseq) VALUES
  (1, '0000', 1, NULL, 1, '系统管理', '', 1, '0', '.1.'),
  (2, '0000', 1, 1, 2, '角色管理', 'pcmc/role/role_main.jsp', 1, '1', '.1.2.'),
  (3, '0000', 1, 1, 2, '菜单管理', 'pcmc/menu/menu_main.jsp', 2, '1', '.1.3.'),
  (4, '0000', 1, 1, 2, '用户管理', 'pcmc/deptuser/deptuser_main.jsp', 3, '1', '.1.4.');
INSERT IGNORE INTO pcmc_role_menu (rolemenuid, roleid, menuid, permis, corpcode) VALUES
  (1, 1, 1, '', '0000'), (2, 1, 2, '', '0000'), (3, 1, 3, '', '0000'), (4, 1, 4, '', '0000'),
  (5, 2, 1, '', '0000'), (6, 2, 4, '', '0000');
INSERT IGNORE INTO sys_pub_para (paracode, paraname, paravalue, valuetype, remark) VALUES
  ('switchrole', '启用角色切换', '0', 'S', '1 启用'),
  ('navmenu', '顶部导航结构', 'menu', 'S', 'menu 功能菜单, 其他 子系统'),
  ('menuVisitLog', '菜单访问记录开关', '1', 'S', '0 不记录');
-- org: departments and users, department managers and extensions, history, organizations, posts
CREATE TABLE IF NOT EXISTS pcmc_dept_manager (
  manager_id BIGINT PRIMARY KEY,
  deptcode VARCHAR(40),
  usercode VARCHAR(40),
  corpcode VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS pcmc_dept_ext (
  deptid BIGINT PRIMARY KEY,
  attr01 VARCHAR(200),
  attr02 VARCHAR(200),
  attr03 VARCHAR(200),
  attr04 VARCHAR(200),
  attr05 VARCHAR(200),
  attr06 VARCHAR(200),
  attr07 VARCHAR(200),
  attr08 VARCHAR(200),
  attr09 VARCHAR(200),
  attr10 VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS pcmc_user_ext (
  userid BIGINT PRIMARY KEY,
  attr01 VARCHAR(200),
  attr02 VARCHAR(200),
  attr03 VARCHAR(200),
  attr04 VARCHAR(200),
  attr05 VARCHAR(200),
  attr06 VARCHAR(200),
  attr07 VARCHAR(200),
  attr08 VARCHAR(200),
  attr09 VARCHAR(200),
  attr10 VARCHAR(200)
);
-- history: a department's and a user's rows by date range, and a user's department by date range
CREATE TABLE IF NOT EXISTS pcmc_dept_h (
  id INT AUTO_INCREMENT PRIMARY KEY,
  corpcode VARCHAR(20),
  deptcode VARCHAR(40),
  deptname VARCHAR(200),
  pdeptid BIGINT,
  levelp VARCHAR(10),
  disable CHAR(1),
  startdate DATE,
  enddate DATE
);
CREATE TABLE IF NOT EXISTS pcmc_user_h (
  id INT AUTO_INCREMENT PRIMARY KEY,
  corpcode VARCHAR(20),
  usercode VARCHAR(40),
  username VARCHAR(100),
  deptid BIGINT,
  disable CHAR(1),
  startdate DATE,
  enddate DATE,
  attr01 VARCHAR(200),
  attr02 VARCHAR(200),
  attr03 VARCHAR(200),
  attr04 VARCHAR(200),
  attr05 VARCHAR(200),
  attr06 VARCHAR(200),
  attr07 VARCHAR(200),
  attr08 VARCHAR(200),
  attr09 VARCHAR(200),
  attr10 VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS pcmc_user_dept (
  id INT AUTO_INCREMENT PRIMARY KEY,
  corpcode VARCHAR(20),
  usercode VARCHAR(40),
  deptcode VARCHAR(40),
  startdate DATE,
  enddate DATE
);
-- areas (shown with a department)
CREATE TABLE IF NOT EXISTS sys_pub_area (
  area_no VARCHAR(20) PRIMARY KEY,
  area_name VARCHAR(100),
  sort_num DECIMAL(10),
  ho_flag VARCHAR(10),
  hq_flag VARCHAR(10),
  tab_space VARCHAR(10),
  org_str VARCHAR(500)
);
INSERT IGNORE INTO sys_pub_area (area_no, area_name, sort_num) VALUES ('110000', '北京', 1);
-- organizations (a department's orgcode) and posts
CREATE TABLE IF NOT EXISTS pcmc_organization (
  orgcode VARCHAR(40) NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  orgname VARCHAR(200),
  org_type VARCHAR(10),
  disable CHAR(1) DEFAULT '0',
  sort_num INT,
  remark VARCHAR(500),
  PRIMARY KEY (corpcode, orgcode)
);
INSERT IGNORE INTO pcmc_organization (orgcode, corpcode, orgname, org_type, disable, sort_num) VALUES ('0001', '0000', '总行', '1', '0', 1);
CREATE TABLE IF NOT EXISTS sys_pub_post (
  post_id BIGINT PRIMARY KEY,
  corpcode VARCHAR(20),
  post_code VARCHAR(40),
  post_title VARCHAR(200),
  sort_no INT DEFAULT 0,
  post_description VARCHAR(500)
);
UPDATE pcmc_dept SET orgseq = '.0001.' WHERE deptid = 1 AND orgseq IS NULL;
-- excel
-- func
-- function pages (SysFuncPageNew), their parent-child links and their page elements
CREATE TABLE IF NOT EXISTS sys_func_page (
  func_code VARCHAR(200) PRIMARY KEY,
  func_name VARCHAR(200),
  func_url VARCHAR(500),
  func_param VARCHAR(500),
  func_desc VARCHAR(500),
  func_is_menu CHAR(1) DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS sys_func_relationship (
  func_id VARCHAR(40) PRIMARY KEY,
  func_code VARCHAR(200),
  func_sub_code VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS sys_func_element (
  func_id VARCHAR(40) PRIMARY KEY,
  func_page_code VARCHAR(200),
  func_input_id VARCHAR(100),
  func_input_code VARCHAR(100),
  func_input_name VARCHAR(200),
  func_input_desc VARCHAR(500),
  func_input_priv VARCHAR(10),
  func_input_type VARCHAR(40),
  func_input_ispriv VARCHAR(10)
);

-- pages of the role grant tree (SysFuncPage: under a menu, or under a page by page_pcode and page_seq) and their methods
CREATE TABLE IF NOT EXISTS pcmc_func_page (
  corpcode VARCHAR(20) NOT NULL,
  page_code VARCHAR(100) NOT NULL,
  page_subsysid VARCHAR(20),
  page_name VARCHAR(200),
  page_desc VARCHAR(500),
  page_link_url VARCHAR(500),
  page_menuid VARCHAR(20),
  page_pcode VARCHAR(100),
  page_seq VARCHAR(1000),
  page_isleaf CHAR(1) DEFAULT '1',
  page_filter_path VARCHAR(500),
  PRIMARY KEY (corpcode, page_code)
);

CREATE TABLE IF NOT EXISTS pcmc_func_method (
  corpcode VARCHAR(20) NOT NULL,
  method_code VARCHAR(100) NOT NULL,
  method_systemid INT,
  method_name VARCHAR(200),
  method_desc VARCHAR(500),
  method_page_code VARCHAR(100),
  method_type VARCHAR(10),
  method_menuid INT,
  PRIMARY KEY (corpcode, method_code)
);

CREATE TABLE IF NOT EXISTS pcmc_func_page_priv (
  roleid BIGINT NOT NULL,
  page_code VARCHAR(100) NOT NULL,
  PRIMARY KEY (roleid, page_code)
);

CREATE TABLE IF NOT EXISTS pcmc_func_method_priv (
  roleid BIGINT NOT NULL,
  method_code VARCHAR(100) NOT NULL,
  PRIMARY KEY (roleid, method_code)
);

-- role intercept: a role may open the pages of its menus (linkurl); permis ("1_2") limits the actions on them;
-- roles of roletp 1 (administrator) pass every check

-- the action rules a permis names: 0 query, 1 add, 2 update, 3 delete, 4 other
INSERT IGNORE INTO knp_para (subscd, paratp, paracd, parana, sortno) VALUES
  ('pcmc', 'filterrule', '0', '查询', 0),
  ('pcmc', 'filterrule', '1', '新增', 1),
  ('pcmc', 'filterrule', '2', '修改', 2),
  ('pcmc', 'filterrule', '3', '删除', 3),
  ('pcmc', 'filterrule', '4', '其他', 4);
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

-- log
INSERT IGNORE INTO pcmc_subsys (subsysid, shortname, enname, cnname, orderidx) VALUES (1, 'pcmc', 'pcmc', '平台管理', 1);

-- operation log settings: one row per subsystem, operation, action and corp
CREATE TABLE IF NOT EXISTS pub_log_config (
  syscd VARCHAR(40) NOT NULL,
  sysoperid VARCHAR(100) NOT NULL,
  sysaction VARCHAR(100) NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  islog CHAR(1),
  createdt DATETIME,
  userid BIGINT,
  PRIMARY KEY (syscd, sysoperid, sysaction, corpcode)
);

-- operation log (PubLogHandler)
CREATE TABLE IF NOT EXISTS pub_log (
  flowid BIGINT PRIMARY KEY,
  syscd VARCHAR(40),
  sysoperid VARCHAR(100),
  sysaction VARCHAR(100),
  modname VARCHAR(200),
  opertype VARCHAR(20),
  beforevalues TEXT,
  endvalues TEXT,
  ipaddr VARCHAR(40),
  createdt DATETIME,
  usercode VARCHAR(40),
  corpcode VARCHAR(20)
);

-- notices (SysInfoActor): the notice, whom it is for (privtp 1 user code, 2 department code), who read it (isread 1 read, 2 no longer cared for)
CREATE TABLE IF NOT EXISTS sys_info (
  infoid BIGINT PRIMARY KEY,
  subsys VARCHAR(40),
  title VARCHAR(200),
  content TEXT,
  createuser BIGINT,
  createtime DATETIME,
  startdt DATETIME,
  enddt DATETIME,
  fileid VARCHAR(40),
  sndmod VARCHAR(100),
  ispriv CHAR(1),
  corpcode VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS sys_info_priv (
  privid BIGINT PRIMARY KEY,
  privtp CHAR(1),
  privcd VARCHAR(40),
  infoid BIGINT
);
CREATE TABLE IF NOT EXISTS sys_info_desc (
  infoid BIGINT NOT NULL,
  usercd VARCHAR(40) NOT NULL,
  isread CHAR(1),
  readdatetime DATETIME,
  corpcode VARCHAR(20),
  PRIMARY KEY (infoid, usercd)
);

-- file manager: the document folders (dirflg 0 a folder), their path below the document root in filseq
CREATE TABLE IF NOT EXISTS bdss_base_file (
  fileid BIGINT PRIMARY KEY,
  subsys BIGINT,
  filena VARCHAR(200),
  filseq VARCHAR(500),
  dirflg CHAR(1)
);

-- para: system parameters, dictionaries, user parameters, areas, holidays, basic information, i18n

-- user parameters: one row per parameter, one value per department and date range
CREATE TABLE IF NOT EXISTS mo_par_info_org (
  paracode VARCHAR(64) PRIMARY KEY,
  areano VARCHAR(20),
  paraname VARCHAR(200),
  status CHAR(1),
  remark VARCHAR(500),
  isdel CHAR(1) DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS mo_par_detail_org (
  paracode VARCHAR(64) NOT NULL,
  areano VARCHAR(20),
  orgno VARCHAR(40) NOT NULL,
  paravalue VARCHAR(500),
  enabledate DATE,
  disenabledate DATE,
  createtime DATETIME,
  operator VARCHAR(40)
);

-- resources granted to users (to a user or a role, one resource or a group), as the resource code reads them
-- resources (resctp: 1 department, 2 sheet, 5 document ...), resource groups, group members
CREATE TABLE IF NOT EXISTS sys_base_resc (
  rescid BIGINT PRIMARY KEY,
  resctp VARCHAR(10),
  subsys BIGINT,
  resccd VARCHAR(100),
  rescna VARCHAR(500),
  menuid BIGINT,
  begndt DATETIME,
  matudt DATETIME,
  corpcode VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS sys_base_rsgp (
  rsgpid BIGINT PRIMARY KEY,
  rsgpna VARCHAR(200),
  resctp VARCHAR(10),
  subsys BIGINT,
  corpcode VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS sys_base_rsgr (
  rsgpid BIGINT NOT NULL,
  rescid BIGINT NOT NULL,
  PRIMARY KEY (rsgpid, rescid)
);
-- grants: scgptp 1 resource / 2 group (scgpid), privtp 1 user / 2 role (rlusid)
CREATE TABLE IF NOT EXISTS sys_base_rspr (
  rsprid BIGINT PRIMARY KEY,
  scgptp CHAR(1),
  scgpid BIGINT,
  privtp CHAR(1),
  rlusid BIGINT
);
CREATE OR REPLACE VIEW v_auth_resc AS
  SELECT b.rescid, b.subsys, b.resctp, b.resccd, b.rescna, a.rlusid AS userid
    FROM sys_base_rspr a INNER JOIN sys_base_resc b ON a.scgpid = b.rescid
   WHERE a.scgptp = '1' AND a.privtp = '1'
  UNION SELECT b.rescid, b.subsys, b.resctp, b.resccd, b.rescna, c.userid
    FROM sys_base_rspr a INNER JOIN sys_base_resc b ON a.scgpid = b.rescid INNER JOIN pcmc_user_role c ON a.rlusid = c.roleid
   WHERE a.scgptp = '1' AND a.privtp = '2'
  UNION SELECT d.rescid, d.subsys, d.resctp, d.resccd, d.rescna, a.rlusid
    FROM sys_base_rspr a INNER JOIN sys_base_rsgr c ON a.scgpid = c.rsgpid INNER JOIN sys_base_resc d ON c.rescid = d.rescid
   WHERE a.scgptp = '2' AND a.privtp = '1'
  UNION SELECT d.rescid, d.subsys, d.resctp, d.resccd, d.rescna, e.userid
    FROM sys_base_rspr a INNER JOIN sys_base_rsgr c ON a.scgpid = c.rsgpid INNER JOIN sys_base_resc d ON c.rescid = d.rescid
    INNER JOIN pcmc_user_role e ON e.roleid = a.rlusid
   WHERE a.scgptp = '2' AND a.privtp = '2';

CREATE TABLE IF NOT EXISTS pcmc_holiday (
  calendar_date DATE PRIMARY KEY,
  week_day INT,
  date_type VARCHAR(10),
  is_holiday VARCHAR(10),
  oper_type CHAR(1),
  date_desc VARCHAR(200),
  creation_date DATETIME,
  created_by VARCHAR(40),
  last_update_date DATETIME,
  last_updated_by VARCHAR(40),
  last_update_login VARCHAR(40),
  attribute_group_id DECIMAL(20)
);

CREATE TABLE IF NOT EXISTS sys_pub_i18n (
  code VARCHAR(100) PRIMARY KEY,
  lang_default VARCHAR(500),
  lang_enus VARCHAR(500),
  lang_zhcn VARCHAR(500),
  lang_zhtw VARCHAR(500),
  last_update_time DATETIME,
  last_update_user VARCHAR(40)
);

INSERT IGNORE INTO sys_pub_para (paracode, paraname, paravalue, valuetype, remark) VALUES
  ('sitename', '系统名称', 'funcpub', 'C', '登录页及首页'),
  ('loginfooter', '登录页版权信息', 'Copyright funcpub', 'C', '登录页'),
  ('footer', '首页版权信息', 'funcpub', 'C', '首页'),
  ('bankpic', '机构图标', 'images/logo.png', 'C', '登录页及首页');

INSERT IGNORE INTO knp_para (subscd, paratp, paracd, parana, paraam, sortno, parach) VALUES
  ('pcmc', 'dateType', 'WD', '工作日', NULL, 1, '0'),
  ('pcmc', 'dateType', 'WE', '周末', NULL, 2, '1'),
  ('pcmc', 'dateType', 'HD', '节假日', NULL, 3, '1');

INSERT IGNORE INTO sys_pub_area (area_no, area_name, sort_num, ho_flag, hq_flag, tab_space, org_str) VALUES
  ('110000', '北京', 1, '1', '1', '0', '0001'),
  ('310000', '上海', 2, '0', '0', '1', NULL);

INSERT IGNORE INTO sys_pub_i18n (code, lang_default, lang_enus, lang_zhcn, lang_zhtw, last_update_time, last_update_user) VALUES
  ('PCMC_INFO_009', '操作成功', 'Operation succeeded', '操作成功', '操作成功', NOW(), 'admin'),
  ('PCMC_ERROR_013', '该日期配置已存在', 'The date is already configured', '该日期配置已存在', '該日期配置已存在', NOW(), 'admin'),
  ('PCMC_ERROR_014', '操作失败', 'Operation failed', '操作失败', '操作失敗', NOW(), 'admin');
-- KPIs offered by the option controls: by area, type (B, C, I) and use (1, 2, 3 both), to the roles that may see them
CREATE TABLE IF NOT EXISTS sys_pub_kpi (
  kpi_code VARCHAR(40) PRIMARY KEY,
  kpi_name VARCHAR(200),
  kpi_type VARCHAR(10),
  apply_type VARCHAR(10),
  area_no VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS sys_pub_kpi_role (
  kpi_code VARCHAR(40) NOT NULL,
  roleid BIGINT NOT NULL,
  PRIMARY KEY (kpi_code, roleid)
);

-- users' resources, directly or through their roles, resources and groups
CREATE OR REPLACE VIEW v_bdss_resc AS
  SELECT r.rescid, r.subsys, r.resctp, r.resccd, r.rescna, u.userid
  FROM sys_base_resc r JOIN sys_base_rspr p ON p.scgptp = '1' AND p.scgpid = r.rescid
  JOIN pcmc_user u ON (p.privtp = '1' AND p.rlusid = u.userid)
    OR (p.privtp = '2' AND EXISTS (SELECT 1 FROM pcmc_user_role ur WHERE ur.userid = u.userid AND ur.roleid = p.rlusid))
  UNION
  SELECT r.rescid, r.subsys, r.resctp, r.resccd, r.rescna, u.userid
  FROM sys_base_resc r JOIN sys_base_rsgr g ON g.rescid = r.rescid
  JOIN sys_base_rspr p ON p.scgptp = '2' AND p.scgpid = g.rsgpid
  JOIN pcmc_user u ON (p.privtp = '1' AND p.rlusid = u.userid)
    OR (p.privtp = '2' AND EXISTS (SELECT 1 FROM pcmc_user_role ur WHERE ur.userid = u.userid AND ur.roleid = p.rlusid));

INSERT IGNORE INTO pcmc_subsys (subsysid, shortname, enname, cnname, orderidx, issystem) VALUES
  (1, 'pcmc', 'pcmc', '公共管理', 1, '1'),
  (2, 'bdss', 'bdss', '数据服务', 2, '0');
-- roles 1 系统管理员 and 2 普通用户 (user01) are seeded above
-- the module's own SQL names it in capitals (SysResourseGrActor); on a case-sensitive server the same table
CREATE OR REPLACE VIEW SYS_BASE_RSPR AS SELECT * FROM sys_base_rspr;
-- resource types (paracd the type's dictionary code): parbch 1 until AbstractResource has loaded the type's resource, then 0
-- (read from knp_para, written through PCMC_KNP_PARA, the name its SQL gives)
INSERT IGNORE INTO knp_para (subscd, paratp, paracd, parana, sortno, corpcode, parbch) VALUES
  ('pcmc', 'resctp', '1', 'BRCH', 1, '0000', '1'), ('pcmc', 'resctp', '2', 'SHET', 2, '0000', '1'),
  ('pcmc', 'resctp', '3', 'CELL', 3, '0000', '1'), ('pcmc', 'resctp', '5', 'DOC', 5, '0000', '1'),
  ('pcmc', 'resctp', '6', 'REPT', 6, '0000', '1'), ('pcmc', 'resctp', '7', 'EASTTABLE', 7, '0000', '1'),
  ('pcmc', 'resctp', '9', 'AREAC', 9, '0000', '1'), ('pcmc', 'resctp', '10', 'AREAD', 10, '0000', '1'),
  ('pcmc', 'resctp', '11', 'DIMEN', 11, '0000', '1'), ('pcmc', 'resctp', '16', 'MNGTDEPT', 16, '0000', '1'),
  ('pcmc', 'resctp', '17', 'CRCYCD', 17, '0000', '1'), ('pcmc', 'resctp', '19', 'DOCEDITABLE', 19, '0000', '1');
CREATE OR REPLACE VIEW PCMC_KNP_PARA AS SELECT * FROM knp_para;
-- roles: roletp 1 system administrator (of every subsystem), 2 administrator of its subsystem
UPDATE pcmc_role SET roletp = '1' WHERE roleid = 1 AND roletp IS NULL;
-- privileges of the configured types (oprconfig/<subsys>-sysconfig.xml) assigned to users or roles
CREATE TABLE IF NOT EXISTS sys_priv_assign (
  priv_code VARCHAR(100) NOT NULL,
  assignee VARCHAR(100) NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  subsys_code VARCHAR(40) NOT NULL DEFAULT '',
  priv_type VARCHAR(40) NOT NULL DEFAULT '',
  PRIMARY KEY (priv_code, assignee, corpcode, subsys_code, priv_type)
);

-- aphmp
-- home-page functions by role (aphmp.AphmpFunctionRegister, RoleFunctionActor)
-- a role's grid: rows x columns
CREATE TABLE IF NOT EXISTS ap_hmp_role_coordinate (
  roleid BIGINT NOT NULL,
  row_num INT,
  column_num INT,
  userid BIGINT,
  createdate DATETIME,
  corpcode VARCHAR(20) NOT NULL,
  PRIMARY KEY (roleid, corpcode)
);
-- the function placed in each cell of a role's grid (cellcoordinate: row then column, e.g. 23)
CREATE TABLE IF NOT EXISTS ap_hmp_role_function (
  roleid BIGINT NOT NULL,
  cellcoordinate VARCHAR(20) NOT NULL,
  functionid BIGINT,
  userid BIGINT,
  createdate DATETIME,
  corpcode VARCHAR(20) NOT NULL,
  PRIMARY KEY (roleid, cellcoordinate, corpcode)
);
-- full-text search (SeacherAll): the person and unit appraisal ways a role may see (only read here)
CREATE TABLE IF NOT EXISTS sys_pub_person_way (
  way_code VARCHAR(40) NOT NULL,
  way_name VARCHAR(200),
  roleid BIGINT NOT NULL,
  PRIMARY KEY (way_code, roleid)
);
CREATE TABLE IF NOT EXISTS sys_pub_unit_way (
  way_code VARCHAR(40) NOT NULL,
  way_name VARCHAR(200),
  roleid BIGINT NOT NULL,
  PRIMARY KEY (way_code, roleid)
);
-- datapriv: data privilege entities (a table with its key, title, owner and department columns), the
-- data privileges of roles on them (levels: 0 none, 1 own, 2 managed departments, 3 and their
-- sub-departments, 4 all, 5 own organization), the rows shared to a user (owner_code) by another
-- (sharer_code), and the page privileges of roles (a row holds a disabled or limited page item)
CREATE TABLE IF NOT EXISTS sys_priv_entity (
  corpcode VARCHAR(20) NOT NULL,
  entity_code VARCHAR(60) NOT NULL,
  system_code VARCHAR(40) NOT NULL,
  entity_name VARCHAR(200),
  db_table VARCHAR(60),
  db_column_title VARCHAR(60),
  db_column_pk VARCHAR(60),
  db_pk_type VARCHAR(20),
  is_composite CHAR(1) DEFAULT '0',
  db_column_pk_a VARCHAR(60), db_pk_type_a VARCHAR(20),
  db_column_pk_b VARCHAR(60), db_pk_type_b VARCHAR(20),
  db_column_pk_c VARCHAR(60), db_pk_type_c VARCHAR(20),
  db_column_pk_d VARCHAR(60), db_pk_type_d VARCHAR(20),
  db_column_owner VARCHAR(60),
  db_column_dept VARCHAR(60),
  create_user VARCHAR(40), create_time DATETIME, last_update_user VARCHAR(40), last_update_time DATETIME,
  PRIMARY KEY (corpcode, entity_code, system_code)
);
CREATE TABLE IF NOT EXISTS sys_priv_data (
  corpcode VARCHAR(20) NOT NULL,
  role_id BIGINT NOT NULL,
  entity_code VARCHAR(60) NOT NULL,
  system_code VARCHAR(40) NOT NULL,
  is_insert VARCHAR(2) DEFAULT '0', is_read VARCHAR(2) DEFAULT '0', is_update VARCHAR(2) DEFAULT '0',
  is_delete VARCHAR(2) DEFAULT '0', is_transfer VARCHAR(2) DEFAULT '0', is_share VARCHAR(2) DEFAULT '0',
  create_user VARCHAR(40), create_time DATETIME, last_update_user VARCHAR(40), last_update_time DATETIME,
  PRIMARY KEY (corpcode, role_id, entity_code, system_code)
);
CREATE TABLE IF NOT EXISTS sys_priv_share (
  share_id BIGINT PRIMARY KEY,
  owner_code VARCHAR(40) NOT NULL,
  sharer_code VARCHAR(40),
  entity_code VARCHAR(60) NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  db_column_pk VARCHAR(100), db_column_pk_a VARCHAR(100), db_column_pk_b VARCHAR(100),
  db_column_pk_c VARCHAR(100), db_column_pk_d VARCHAR(100),
  is_insert VARCHAR(2) DEFAULT '0', is_read VARCHAR(2) DEFAULT '0', is_update VARCHAR(2) DEFAULT '0',
  is_delete VARCHAR(2) DEFAULT '0', is_transfer VARCHAR(2) DEFAULT '0', is_share VARCHAR(2) DEFAULT '0',
  create_user VARCHAR(40), create_time DATETIME, last_update_user VARCHAR(40), last_update_time DATETIME
);
CREATE TABLE IF NOT EXISTS sys_page_priv (
  corpcode VARCHAR(20) NOT NULL,
  role_id BIGINT NOT NULL,
  page_namespace VARCHAR(100) NOT NULL,
  priv_id VARCHAR(100) NOT NULL,
  system_code VARCHAR(40),
  page_name VARCHAR(100),
  node_type VARCHAR(40),
  priv_value VARCHAR(40),
  PRIMARY KEY (corpcode, role_id, page_namespace, priv_id)
);
INSERT IGNORE INTO sys_pub_para (paracode, paraname, paravalue, valuetype, remark) VALUES
  ('isOpenDataPriv', '数据权限开关', '0', 'S', '0 关闭, 其他 开启');
