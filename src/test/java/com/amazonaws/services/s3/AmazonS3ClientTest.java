package com.amazonaws.services.s3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** The S3 stand-in (as the MinIO storage route uses it) stores and reads an object on the stand-in backend. */
public class AmazonS3ClientTest {
    @Test
    public void putThenReadBack() throws Exception {
        HttpServer server = backend.Backend.start(0);
        try {
            AmazonS3Client s3 = new AmazonS3Client(new AWSCredentialsProvider() {
                public AWSCredentials getCredentials() { return new BasicSessionCredentials("ak", "sk", "token"); }
                public void refresh() { }
            }, new ClientConfiguration());
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            s3.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/oss");
            byte[] content = "photo bytes".getBytes(StandardCharsets.UTF_8);
            File file = File.createTempFile("upload", ".jpg");
            Files.write(file.toPath(), content);

            assertFalse(s3.doesObjectExist("apaas", "t1/2024/a.jpg"));
            s3.putObject(new PutObjectRequest("apaas", "t1/2024/a.jpg", file));
            assertTrue(s3.doesObjectExist("apaas", "t1/2024/a.jpg"));
            try (InputStream in = s3.getObject(new GetObjectRequest("apaas", "t1/2024/a.jpg")).getObjectContent()) {
                assertArrayEquals(content, in.readAllBytes());
            }
            String url = s3.generatePresignedUrl(new GeneratePresignedUrlRequest("apaas", "t1/2024/a.jpg", HttpMethod.GET)).toString();
            try (InputStream in = new java.net.URL(url + "&x-oss-process=image/resize").openStream()) {
                assertArrayEquals(content, in.readAllBytes());
            }
        } finally {
            server.stop(0);
        }
    }
}
