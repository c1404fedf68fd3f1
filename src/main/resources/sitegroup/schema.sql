-- 站点群分发任务与采集任务
CREATE TABLE IF NOT EXISTS ZCInnerDeploy (ID BIGINT PRIMARY KEY, Name VARCHAR(200), SiteID BIGINT, CatalogInnerCode VARCHAR(200),
	TargetCatalog VARCHAR, DeployType VARCHAR(20), SyncArticleModify VARCHAR(2), AfterSyncStatus BIGINT, AfterModifyStatus BIGINT,
	Status VARCHAR(2), AddTime TIMESTAMP, AddUser VARCHAR(50), ModifyTime TIMESTAMP, ModifyUser VARCHAR(50));
CREATE TABLE IF NOT EXISTS ZCInnerGather (ID BIGINT PRIMARY KEY, Name VARCHAR(200), SiteID BIGINT, CatalogInnerCode VARCHAR(200),
	TargetCatalog VARCHAR, SyncArticleModify VARCHAR(2), AfterSyncStatus BIGINT, AfterModifyStatus BIGINT,
	Status VARCHAR(2), AddTime TIMESTAMP, AddUser VARCHAR(50), ModifyTime TIMESTAMP, ModifyUser VARCHAR(50));
