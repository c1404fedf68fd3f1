-- Sample data for the host stand-in: one site with two article catalogs and one article.
INSERT INTO ZCSite (ID, Name, Path, OrderFlag, ConfigProps) VALUES (1, '主站', 'site1', 1,
'AllowSiteGroupDeploy=Y
AllowSiteGroupGather=Y
FrontAppContextAddr=http://127.0.0.1:8081');
INSERT INTO ZCCatalog (ID, SiteID, Name, InnerCode, TreeLevel, ContentType, OrderFlag, ConfigProps) VALUES
(10, 1, '新闻', '000001', 1, 'Article', 1, 'AllowSiteGroupDeploy=Y
AllowSiteGroupGather=Y'),
(11, 1, '转载', '000002', 1, 'Article', 2, 'AllowSiteGroupDeploy=Y
AllowSiteGroupGather=Y
SiteGroupPassword=secret');
INSERT INTO ZCContent (ID, SiteID, CatalogID, CatalogInnerCode, ContentTypeID, Title, Status, PublishDate, AddTime, AddUser) VALUES
(100, 1, 10, '000001', 'Article', '第一篇新闻', 30, NOW(), NOW(), 'admin');
INSERT INTO ZCArticle (ID, BodyText) VALUES (100, '<p>网站群示例正文</p>');
