<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The help of the framework window opened for one storage array: the same pages as
     zaltevo/samworks/help. -->
<helpset version="2.0">
  <title>Storage Manager Help</title>
  <maps>
    <homeID>simplicity_using</homeID>
    <mapref location="../../../../samworks/help/Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>../../../../samworks/help/toc.xml</data>
  </view>
</helpset>
