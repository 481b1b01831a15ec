<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a KML 2.0 document into KML 2.2: every KML 2.0 element is copied into the KML 2.2
     namespace; everything else is copied as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:kml20="http://earth.google.com/kml/2.0">

    <xsl:template match="kml20:*">
        <xsl:element name="{local-name()}" namespace="http://www.opengis.net/kml/2.2">
            <xsl:apply-templates select="@*|node()"/>
        </xsl:element>
    </xsl:template>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

</xsl:stylesheet>
