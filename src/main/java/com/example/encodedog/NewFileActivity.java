/*
 * Editor that encrypts the typed text and writes it to the path given as FILE_PATH. onCreate
 * recovers the password bytes into key by subtracting PathConfig.KEY_BYTES from the stored PW
 * value. On save, buildHeader turns key into a header that MainActivity.checkFile can test, and
 * encrypt adds key to the content bytes.
 */
package com.example.encodedog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.util.PathConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class NewFileActivity extends Activity implements View.OnClickListener {

	private EditText contentEdit = null;
	private Button saveButton = null;
	
	private String filePath = null;
	private byte[] key = null;
	private SharedPreferences prefs = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		filePath = getIntent().getStringExtra("FILE_PATH");
		
		contentEdit = this.findViewById(R.id.content_edit);
		saveButton = this.findViewById(R.id.save_btn);
		
		saveButton.setOnClickListener(this);
		prefs = getSharedPreferences("DOG", MODE_PRIVATE);
		// Undoes PasswordSetListener, which added the same offsets before storing PW.
		key = prefs.getString("PW", "0").getBytes();
		byte[] offset = PathConfig.KEY_BYTES;
		for (int i = 0; i < key.length; i++)
		{
			key[i] = (byte) (key[i]-offset[i]);
		}
	}

	/**
	 * Adds random digits 0-9 to the first three codes, swaps them with the last three, and writes
	 * the digits then the codes as decimal lines, prefixed by the character count. Example:
	 * "123456" with digits 2,5,0 gives codes 52,53,54,51,55,51 and the text
	 * "\n2\n5\n0\n52\n53\n54\n51\n55\n51\n", 25 characters long, so the header starts "25\n".
	 */
	private static byte[] buildHeader(byte[] password)
	{
		Random r = new Random();
		
		int p1 = r.nextInt(10);
		int p2 = r.nextInt(10);
		int p3 = r.nextInt(10);
		
		String t = new String(password);
		char [] pw = t.toCharArray();
		pw[0]+=p1;
		pw[1]+=p2;
		pw[2]+=p3;
		char temp = pw[3];
		pw[3] = pw[0];
		pw[0] = temp;
		temp = pw[4];
		pw[4] = pw[1];
		pw[1] = temp;
		temp = pw[5];
		pw[5] = pw[2];
		pw[2] = temp;
		
		char[] encrypted = new char[9];
		encrypted[0] = (char) p1;
		encrypted[1] = (char) p2;
		encrypted[2] = (char) p3;
		System.arraycopy(pw, 0, encrypted, 3, pw.length);
		
		StringBuilder s = new StringBuilder();
		s.append("\n");
		for (char b : encrypted)
		{
			s.append((int)b+"\n");
		}
		s.insert(0, s.toString().length());
		return s.toString().getBytes();
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.save_btn:
		
			String content = contentEdit.getText().toString().trim();
			FileOutputStream fos = null;
			try
			{
				File file = new File(filePath);
				// A FileOutputStream opened without append truncates the file, so each save
				// replaces the header and the content together.
				fos = new FileOutputStream(file);
				
				byte[] encoded = encrypt(content.getBytes());
				fos.write(buildHeader(this.key));
				fos.write(encoded);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "写入文件失败，找不到路径", Toast.LENGTH_SHORT).show();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "写入文件失败，IO异常", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "写入文件失败，解密异常", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds key bytes to the content cyclically and in place, wrapping within byte range: content
	 * 100 plus key 49 is 149, stored as -107. With a six-byte key, the seventh content byte uses
	 * key[0] again.
	 */
	private byte[] encrypt(byte[] content)
	{
		int encryptIndex = 0;
		int encryptLength = key.length;

		for (int i = 0; i < content.length; i++)
		{
			content[i] = (byte) (content[i] + key[encryptIndex]);
			encryptIndex++;
			if (encryptIndex >= encryptLength)
				encryptIndex = 0;
		}
		return content;
	}
	

}
