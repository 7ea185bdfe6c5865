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

-- org: departments and users, department managers and extensions, history, organizations, posts
ALTER TABLE pcmc_dept ADD COLUMN IF NOT EXISTS startdate DATE;
ALTER TABLE pcmc_dept ADD COLUMN IF NOT EXISTS enddate DATE;
CREATE TABLE IF NOT EXISTS pcmc_dept_manager (manager_id BIGINT PRIMARY KEY);
ALTER TABLE pcmc_dept_manager ADD COLUMN IF NOT EXISTS deptcode VARCHAR(40);
ALTER TABLE pcmc_dept_manager ADD COLUMN IF NOT EXISTS usercode VARCHAR(40);
ALTER TABLE pcmc_dept_manager ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);
CREATE TABLE IF NOT EXISTS pcmc_dept_ext (deptid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS pcmc_user_ext (userid BIGINT PRIMARY KEY);
ALTER TABLE pcmc_dept_ext ADD COLUMN IF NOT EXISTS attr01 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr02 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr03 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr04 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr05 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr06 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr07 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr08 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr09 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr10 VARCHAR(200);
ALTER TABLE pcmc_user_ext ADD COLUMN IF NOT EXISTS attr01 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr02 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr03 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr04 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr05 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr06 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr07 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr08 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr09 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr10 VARCHAR(200);
-- history: a department's and a user's rows by date range, and a user's department by date range
CREATE TABLE IF NOT EXISTS pcmc_dept_h (id INT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE pcmc_dept_h ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20), ADD COLUMN IF NOT EXISTS deptcode VARCHAR(40),
  ADD COLUMN IF NOT EXISTS deptname VARCHAR(200), ADD COLUMN IF NOT EXISTS pdeptid BIGINT, ADD COLUMN IF NOT EXISTS levelp VARCHAR(10),
  ADD COLUMN IF NOT EXISTS disable CHAR(1), ADD COLUMN IF NOT EXISTS startdate DATE, ADD COLUMN IF NOT EXISTS enddate DATE;
CREATE TABLE IF NOT EXISTS pcmc_user_h (id INT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE pcmc_user_h ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20), ADD COLUMN IF NOT EXISTS usercode VARCHAR(40),
  ADD COLUMN IF NOT EXISTS username VARCHAR(100), ADD COLUMN IF NOT EXISTS deptid BIGINT, ADD COLUMN IF NOT EXISTS disable CHAR(1),
  ADD COLUMN IF NOT EXISTS startdate DATE, ADD COLUMN IF NOT EXISTS enddate DATE,
  ADD COLUMN IF NOT EXISTS attr01 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr02 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr03 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr04 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr05 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr06 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr07 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr08 VARCHAR(200),
  ADD COLUMN IF NOT EXISTS attr09 VARCHAR(200), ADD COLUMN IF NOT EXISTS attr10 VARCHAR(200);
CREATE TABLE IF NOT EXISTS pcmc_user_dept (id INT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE pcmc_user_dept ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20), ADD COLUMN IF NOT EXISTS usercode VARCHAR(40),
  ADD COLUMN IF NOT EXISTS deptcode VARCHAR(40), ADD COLUMN IF NOT EXISTS startdate DATE, ADD COLUMN IF NOT EXISTS enddate DATE;
-- areas (shown with a department)
CREATE TABLE IF NOT EXISTS sys_pub_area (area_no VARCHAR(20) PRIMARY KEY);
ALTER TABLE sys_pub_area ADD COLUMN IF NOT EXISTS area_name VARCHAR(100), ADD COLUMN IF NOT EXISTS sort_num DECIMAL(10),
  ADD COLUMN IF NOT EXISTS ho_flag VARCHAR(10), ADD COLUMN IF NOT EXISTS hq_flag VARCHAR(10), ADD COLUMN IF NOT EXISTS tab_space VARCHAR(10),
  ADD COLUMN IF NOT EXISTS org_str VARCHAR(500);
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
