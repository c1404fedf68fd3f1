-- Stands in for the host's own tables: only the columns the plug-in and the stand-in use.
CREATE TABLE IF NOT EXISTS ZCSite (ID BIGINT PRIMARY KEY, Name VARCHAR(200), Path VARCHAR(200), OrderFlag BIGINT, ConfigProps VARCHAR);
CREATE TABLE IF NOT EXISTS ZCCatalog (ID BIGINT PRIMARY KEY, SiteID BIGINT, ParentID BIGINT DEFAULT 0, Name VARCHAR(200), InnerCode VARCHAR(200),
	BranchInnerCode VARCHAR(200), TreeLevel BIGINT DEFAULT 1, ContentType VARCHAR(50), Type VARCHAR(50) DEFAULT 'Default', OrderFlag BIGINT,
	IsLeaf BIGINT DEFAULT 1, VisibleFlag VARCHAR(2) DEFAULT 'Y', ConfigProps VARCHAR);
CREATE TABLE IF NOT EXISTS ZCContent (ID BIGINT PRIMARY KEY, SiteID BIGINT, CatalogID BIGINT, CatalogInnerCode VARCHAR(200), BranchInnerCode VARCHAR(200),
	ContentTypeID VARCHAR(50), Title VARCHAR(500), ShortTitle VARCHAR(500), SubTitle VARCHAR(500), TitleStyle VARCHAR(200), ShortTitleStyle VARCHAR(200),
	Summary VARCHAR, Author VARCHAR(200), Editor VARCHAR(200), Keyword VARCHAR(500), Tag VARCHAR(500), Source VARCHAR(200), Priority VARCHAR(20),
	LogoFile VARCHAR(500), Status BIGINT DEFAULT 0, LinkFlag VARCHAR(2) DEFAULT 'N', RedirectURL VARCHAR(500), TemplateFlag VARCHAR(2) DEFAULT 'N',
	TopFlag VARCHAR(2) DEFAULT '0', OrderFlag BIGINT, CopyType BIGINT DEFAULT 0, CopyID BIGINT DEFAULT 0, ClusterSource VARCHAR(200),
	ClusterTarget VARCHAR, ConfigProps VARCHAR, PublishDate TIMESTAMP, AddTime TIMESTAMP, AddUser VARCHAR(50), ModifyTime TIMESTAMP, ModifyUser VARCHAR(50));
CREATE TABLE IF NOT EXISTS ZCArticle (ID BIGINT PRIMARY KEY, BodyText VARCHAR, PageTitles VARCHAR(500));
CREATE TABLE IF NOT EXISTS ZCAudio (ID BIGINT PRIMARY KEY, FileName VARCHAR(200), Path VARCHAR(500), Suffix VARCHAR(20), Duration BIGINT);
CREATE TABLE IF NOT EXISTS ZCVideo (ID BIGINT PRIMARY KEY, FileName VARCHAR(200), Path VARCHAR(500), Suffix VARCHAR(20), Duration BIGINT,
	Width BIGINT, Height BIGINT);
CREATE TABLE IF NOT EXISTS ZCAttachment (ID BIGINT PRIMARY KEY, FileName VARCHAR(200), Path VARCHAR(500), Suffix VARCHAR(20), FileSize BIGINT);
CREATE TABLE IF NOT EXISTS ZCImage (ID BIGINT PRIMARY KEY, SiteID BIGINT, CatalogID BIGINT, CatalogInnerCode VARCHAR(200), GroupID BIGINT,
	Name VARCHAR(200), OldFileName VARCHAR(200), FileName VARCHAR(200), Path VARCHAR(500), FileSize BIGINT, Info VARCHAR(500), OrderFlag BIGINT,
	AddTime TIMESTAMP, AddUser VARCHAR(50), ModifyTime TIMESTAMP, ModifyUser VARCHAR(50));
CREATE TABLE IF NOT EXISTS ZCResources (ID BIGINT PRIMARY KEY, SiteID BIGINT, CatalogID BIGINT, CatalogInnerCode VARCHAR(200),
	BranchInnerCode VARCHAR(200), Name VARCHAR(200), OldName VARCHAR(200), ResourceType VARCHAR(20), Suffix VARCHAR(20), Path VARCHAR(500),
	LogoFile VARCHAR(500), FileSize BIGINT, ClusterSource VARCHAR(200), AddTime TIMESTAMP, AddUser VARCHAR(50), ModifyTime TIMESTAMP,
	ModifyUser VARCHAR(50));
CREATE TABLE IF NOT EXISTS ZCResourcesRela (ContentID BIGINT, ResourceID BIGINT, ContentType VARCHAR(50), PRIMARY KEY (ContentID, ResourceID));
CREATE TABLE IF NOT EXISTS ZDCode (CodeType VARCHAR(100), ParentCode VARCHAR(100), CodeValue VARCHAR(100), CodeName VARCHAR(200), CodeOrder BIGINT,
	PRIMARY KEY (CodeType, ParentCode, CodeValue));
CREATE TABLE IF NOT EXISTS ZDUserPreferences (UserName VARCHAR(50) PRIMARY KEY, ConfigProps VARCHAR, AddTime TIMESTAMP, AddUser VARCHAR(50),
	ModifyTime TIMESTAMP, ModifyUser VARCHAR(50));
MERGE INTO ZDCode KEY (CodeType, ParentCode, CodeValue) VALUES ('ContentStatus', 'ContentStatus', '0', '初稿', 1),
	('ContentStatus', 'ContentStatus', '10', '流转中', 2), ('ContentStatus', 'ContentStatus', '20', '待发布', 3),
	('ContentStatus', 'ContentStatus', '30', '已发布', 4), ('ContentStatus', 'ContentStatus', '40', '已下线', 5),
	('ContentStatus', 'ContentStatus', '60', '重新编辑', 6), ('ContentStatus', 'ContentStatus', '70', '已归档', 7),
	('ContentStatus', 'ContentStatus', '80', '已删除', 8);
