-- Source of res/raw/suns.db, the database BlankActivity copies on first run and
-- regist.helper.DataBaseDao reads. Rebuild after a change (and raise db_version_code):
--   rm -f src/main/res/raw/suns.db && python3 -c "import sqlite3;sqlite3.connect('src/main/res/raw/suns.db').executescript(open('src/main/db/suns.sql').read())"
CREATE TABLE suns_district (id INTEGER PRIMARY KEY, name TEXT, upid INTEGER);
INSERT INTO suns_district VALUES (1,'北京市',0),(2,'广东省',0),(3,'浙江省',0),
  (101,'东城区',1),(102,'海淀区',1),(201,'广州市',2),(202,'深圳市',2),(301,'杭州市',3);

-- department_id: '-1' for every row of suns_department, else a comma-terminated list of suns_wdepartment ids
CREATE TABLE suns_hospitaltest (id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER, department_id TEXT);
INSERT INTO suns_hospitaltest VALUES (1001,'北京协和医院',101,'-1'),(1002,'北京大学第三医院',102,'1,2,3,'),
  (2001,'中山大学附属第一医院',201,'-1'),(2002,'深圳市人民医院',202,'2,4,'),(3001,'浙江大学医学院附属第一医院',301,'-1');

CREATE TABLE suns_department (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO suns_department VALUES (1,'内科'),(2,'外科'),(3,'肿瘤科'),(4,'儿科'),(5,'疼痛科');

CREATE TABLE suns_wdepartment (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO suns_wdepartment VALUES (1,'内科'),(2,'外科'),(3,'肿瘤科'),(4,'儿科');

CREATE TABLE suns_staff (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO suns_staff VALUES (1,'主任医师'),(2,'副主任医师'),(3,'主治医师'),(4,'住院医师');

-- city: the city id, or the province id for a province named 市; major: '-1' or a comma-terminated id list
CREATE TABLE suns_schooltest (id INTEGER PRIMARY KEY, name TEXT, city INTEGER, major TEXT);
INSERT INTO suns_schooltest VALUES (1,'北京大学医学部',1,'-1'),(2,'中山大学中山医学院',201,'1,2,');

CREATE TABLE suns_major (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO suns_major VALUES (1,'临床医学'),(2,'基础医学'),(3,'护理学');

CREATE TABLE suns_degree (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO suns_degree VALUES (1,'学士'),(2,'硕士'),(3,'博士');

-- medicine_id: the id of the medicine in the server's search list (handbook MedicineDetaileActivity)
CREATE TABLE suns_medicine (id INTEGER PRIMARY KEY, medicine_id INTEGER, name TEXT, content TEXT);
INSERT INTO suns_medicine VALUES (1,1,'阿莫西林胶囊','0.25g×24粒；口服，成人一次0.5g，每6～8小时一次'),
  (2,1,'阿莫西林颗粒','0.125g×12袋；口服，儿童每日按体重20～40mg/kg，分3次'),
  (3,2,'布洛芬缓释胶囊','0.3g×20粒；口服，成人一次0.3g，一日2次'),
  (4,3,'对乙酰氨基酚片','0.5g×12片；口服，成人一次0.5g，若持续发热可间隔4～6小时重复一次'),
  (5,4,'盐酸二甲双胍片','0.5g×48片；口服，开始一次0.5g，一日2次，随餐服用'),
  (6,5,'阿司匹林肠溶片','100mg×30片；口服，一次100mg，一日1次');
