<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The help of the framework window: one map of help ids to pages, and a table of contents. -->
<helpset version="2.0">
  <title>Storage Manager Help</title>
  <maps>
    <homeID>simplicity_using</homeID>
    <mapref location="Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
