/*
 * Shows a file decoded with key bytes from the intent and, on save, writes the edited text back in
 * the same layout: a decimal length line, nine newline-separated numbers derived from the key,
 * then content bytes shifted by the repeating key. readFile's offset arithmetic mirrors what
 * buildHeader emits.
 */
package com.example.encodedog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class EditViewActivity extends Activity implements View.OnClickListener
{
	// 密匙
	private byte[] password = null;
	// 文件路径
	private String filePath = null;
	// 内容编辑框
	private EditText contentEdit = null;
	// 保存按钮
	private Button saveButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置活动布局
		setContentView(R.layout.activity_edit);
		// 绑定内容文本框
		contentEdit = findViewById(R.id.content_edit);
		// 绑定保存按钮
		saveButton = findViewById(R.id.save_btn);
		// 绑定保存按钮事件监听器
		saveButton.setOnClickListener(this);
		// 获取意图
		Intent intent = getIntent();
		// 获取文件路径
		filePath = intent.getStringExtra("FILE_PATH");
		// 获取秘制数据
		password = intent.getByteArrayExtra("REALPASS");
		// 读取文件内容
		if (filePath != null)
		{
			// 读文件
			String content = readFile();
			// 设置文本
			contentEdit.setText(content);
		}
	}
	
	private String readFile()
	{
		// 数据输入流
		DataInputStream dataInputStream = null;
		// Only IO exceptions are caught and lead to the null return below; a non-numeric first
		// line throws NumberFormatException out of onCreate.
		try
		{
			// 创建通道
			File file = new File(filePath);
			// available() is taken as the file length. With a 28-char header body, the first line
			// "28" plus its newline is 3 bytes, skip covers the other 27, and data gets length
			// minus 28 minus 2 digits.
			dataInputStream = new DataInputStream(new FileInputStream(file));
			// 获取文件长度
			int length = dataInputStream.available();
			// 头长度
			int dataOffset = 0;
			// 数据存储数组
			byte[] data = null;
			// 获取头长度
			dataOffset = Integer.parseInt(dataInputStream.readLine());
			// 跳过头部
			dataInputStream.skip(dataOffset - 1);
			// 初始化数据
			data = new byte[length - dataOffset - (dataOffset < 10 ? 1 : (dataOffset < 100 ?
                2 : (dataOffset < 1000 ? 3 : (dataOffset < 10000 ? 4 : -1))))];
			// 读取数据
			dataInputStream.read(data);
			// 解密内容
			byte[] content = decrypt(data);
			// 返回字符串
			return new String(content);
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// 判空
			if (dataInputStream != null)
			{
				try
				{
					// 关闭流
					dataInputStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		// 返回空
		return null;
	}
	
	// 解密
	private byte[] decrypt(byte[] bytes)
	{
		// 秘钥长度
		int pwlen = password.length;
		// 秘钥下标
		int pwindex = 0;
		// Subtracts key bytes in place, cycling from index 0, which undoes encrypt; byte
		// arithmetic wraps, so -6 plus key 10 gives 4, and 4 minus 10 returns -6.
		for (int i = 0; i < bytes.length; i++)
		{
			// 读取秘钥操作
			bytes[i] -= password[pwindex];
			if (++pwindex >= pwlen)
				pwindex = 0;
		}
		return bytes;
	}
	
	// 加密
	private byte[] encrypt(byte[] bytes)
	{
		// 秘钥长度
		int pwlen = password.length;
		// 秘钥下标
		int pwindex = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			// 读取秘钥操作
			bytes[i] += password[pwindex];
			if (++pwindex >= pwlen)
				pwindex = 0;
		}
		return bytes;
	}
	
	// 组织密匙头部
		private static byte[] buildHeader(byte[] password)
		{
			// 随机数生成器
			Random random = new Random();
			// 生成随机数
			int r1 = random.nextInt(10);
			int r2 = random.nextInt(10);
			int r3 = random.nextInt(10);
			// 真实密码字符串
			String realPassword = new String(password);
			// 真实密码字符组
			char[] reals = realPassword.toCharArray();
			// 密匙
			reals[0] += r1;
			// Chars 0 to 2 are raised by the random digits and then swapped with chars 3 to 5, so
			// the shifted values land in the last three slots.
			reals[1] += r2;
			reals[2] += r3;
			char temp = reals[3];
			reals[3] = reals[0];
			reals[0] = temp;
			temp = reals[4];
			reals[4] = reals[1];
			reals[1] = temp;
			temp = reals[5];
			reals[5] = reals[2];
			reals[2] = temp;
			// 组织密码
			char[] encrypted = new char[9];
			// The three digits lead the nine values, followed by the six rearranged chars; the key
			// must decode to exactly six chars, or the indexing and arraycopy here throw.
			encrypted[0] = (char)r1;
			encrypted[1] = (char)r2;
			encrypted[2] = (char)r3;
			System.arraycopy(reals, 0, encrypted, 3, reals.length);
			// 组织头部
			StringBuilder builder = new StringBuilder();
			// This leading newline counts toward the body length, which readFile relies on when it
			// skips length minus one bytes after readLine.
			builder.append("\n");
			for (int i = 0; i < encrypted.length; i++)
			{
				builder.append((int)encrypted[i]).append("\n");
			}
			// 插入头部长度
			builder.insert(0, builder.toString().length());
			// 输出
			return builder.toString().getBytes();
		}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.save_btn)
		{
			// 获取文本内容
			String content = contentEdit.getText().toString().trim();
			// 创建文件输出流
			FileOutputStream fileOutputStream = null;
			// Content was trimmed and is encoded with the platform default charset, the same one
			// new String uses when readFile decodes it.
			try
			{
				// 创建输出文件
				File file = new File(filePath);
				// 获取文件流
				fileOutputStream = new FileOutputStream(file);
				// 加密内容
				byte[] bytes = encrypt(content.getBytes());
				// 写文件
				fileOutputStream.write(buildHeader(password));
				// The header must come before the content so readFile can parse its length line
				// first.
				fileOutputStream.write(bytes);
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
				Toast.makeText(this, "写入文件失败，找不到路径", Toast.LENGTH_SHORT).show();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				Toast.makeText(this, "写入文件失败，IO异常", Toast.LENGTH_SHORT).show();
			}
			catch (Exception ex)
			{
				// Anything else, such as a key of the wrong length inside buildHeader, lands here.
				ex.printStackTrace();
				Toast.makeText(this, "写入文件失败，解密异常", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				// 判空
				if (fileOutputStream != null)
				{
					try
					{
						// 关闭流
						fileOutputStream.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
