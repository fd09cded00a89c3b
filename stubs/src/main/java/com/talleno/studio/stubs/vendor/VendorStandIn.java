/*
 * Stand-in for the vendor's server at http://api.vendor.example, used for running and testing
 * Cloud Studio here. It serves the versions file it is given at /versions.xml (404 without one)
 * and records each talkback post (subject and body) at /talkback.php.
 *
 * Settings: vendor.port (80), vendor.versions (the versions file, read at each request),
 * vendor.talkback (the file records are appended to; stdout only when unset).
 */
package com.talleno.studio.stubs.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VendorStandIn
{
  public static void main( String[] aArgs ) throws IOException
  {
    int port = Integer.getInteger( "vendor.port", 80 );
    String versions = System.getProperty( "vendor.versions" );
    String talkback = System.getProperty( "vendor.talkback" );

    HttpServer server = HttpServer.create( new InetSocketAddress( port ), 0 );
    server.createContext( "/versions.xml", aExchange -> {
      byte[] data = versions != null && Files.isRegularFile( Path.of( versions ) ) ? Files.readAllBytes( Path.of( versions ) ) : null;
      System.out.println( "GET " + aExchange.getRequestURI() + ( data == null ? " -> 404" : "" ) );
      reply( aExchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "text/xml" );
    } );
    server.createContext( "/talkback.php", aExchange -> {
      Map<String, String> form = parseForm( new String( aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
      String record = "--- talkback " + new Date() + "\nsubject: " + form.get( "subject" ) + "\nbody:\n" + form.get( "body" ) + "\n";
      System.out.print( record );
      if ( talkback != null )
      {
        Files.writeString( Path.of( talkback ), record, StandardOpenOption.CREATE, StandardOpenOption.APPEND );
      }
      reply( aExchange, 200, "OK".getBytes( StandardCharsets.UTF_8 ), "text/plain" );
    } );
    server.start();
    System.out.println( "Vendor stand-in on port " + port + ", versions file " + versions );
  }

  private static Map<String, String> parseForm( String aBody )
  {
    Map<String, String> result = new HashMap<String, String>();
    for ( String pair : aBody.split( "&" ) )
    {
      int eq = pair.indexOf( '=' );
      if ( eq > 0 )
      {
        result.put( URLDecoder.decode( pair.substring( 0, eq ), StandardCharsets.UTF_8 ),
            URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
      }
    }
    return result;
  }

  private static void reply( HttpExchange aExchange, int aCode, byte[] aData, String aType ) throws IOException
  {
    aExchange.getResponseHeaders().set( "Content-Type", aType );
    aExchange.sendResponseHeaders( aCode, aData.length == 0 ? -1 : aData.length );
    try ( OutputStream out = aExchange.getResponseBody() )
    {
      out.write( aData );
    }
  }
}
